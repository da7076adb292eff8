/*
 * Refreshes an activity's playback time labels and seek bar from a media player. When nothing is
 * playing, it falls back to the duration and position saved on the feed item. Each run does one
 * refresh, and any exception is logged rather than thrown.
 */
package com.wellaren.mobile.manager;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.TimeFormatter;
import com.meecel.feedreader.RssDemonWhiteAd.R;

public final class PlaybackProgressUpdater implements Runnable {
	private Activity activity;
	private FeedItem feedItem;
	private MediaPlayer mediaPlayer;

	public PlaybackProgressUpdater(Activity activity, MediaPlayer mediaPlayer, FeedItem feedItem) {
		this.activity = activity;
		this.mediaPlayer = mediaPlayer;
		this.feedItem = feedItem;
	}

	@Override
	public final void run() {
		try {
			if (activity != null) {
				final TextView currentText = ((TextView) activity.findViewById(R.id.playlist_time_currenttime));
				final TextView totalText = ((TextView) activity.findViewById(R.id.playlist_time_totaltime));
				SeekBar seekbar = (SeekBar) activity.findViewById(R.id.time_progress);

				// While playing, both labels and the bar come from the live player, and the bar's
				// max is the duration, so progress is a position on that scale.
				if (activity != null && mediaPlayer != null && mediaPlayer.isPlaying()) {
					currentText.setText(TimeFormatter.format(mediaPlayer.getCurrentPosition()));
					totalText.setText(TimeFormatter.format(mediaPlayer.getDuration()));

					seekbar.setMax(mediaPlayer.getDuration());
					seekbar.setProgress(mediaPlayer.getCurrentPosition());
				} else if (feedItem != null && feedItem.getEnclosureDuration() != null) {
					seekbar.setMax(feedItem.getEnclosureDuration());
					if (feedItem.getEnclosureCurrentPosition() == null) {
						seekbar.setProgress(0);
					} else {
						seekbar.setProgress(feedItem.getEnclosureCurrentPosition().intValue());
					}
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
