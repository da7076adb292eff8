/*
 * Each click flips the shared static PlayListActivity.playMode between PlayList and Podcast, swaps
 * the toolbar image to the matching drawable and reloads the playlist. Any value other than
 * PlayList switches to PlayList, and errors are only logged.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.ImageView;

import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

final class PlayListModeToggleListener implements
		android.view.View.OnClickListener {

	private final ImageView imageView;
	private PlayListActivity activity;

	public PlayListModeToggleListener(PlayListActivity con, ImageView imageView) {
		this.activity = con;
		this.imageView = imageView;
	}

	public void onClick(View v) {
		try {

			if (PlayListActivity.playMode == PlayMode.PlayList) {
				PlayListActivity.playMode = PlayMode.Podcast;
				imageView.setImageResource(R.drawable.ic_bar_add_off);
				activity.reloadPlaylist();
			} else {
				PlayListActivity.playMode = PlayMode.PlayList;
				imageView.setImageResource(R.drawable.ic_bar_add_on);
				activity.reloadPlaylist();
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
}
