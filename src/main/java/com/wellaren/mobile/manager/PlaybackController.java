/*
 * Two flags drive playback: playing records what the user asked for, and prepared records that the
 * MediaPlayer can start. play therefore either starts at once or calls prepareAsync and lets
 * onPrepared start it. A Handler on the main looper repeats progressTick every second while
 * playing and runs the sleep timer. Pause, completion and errors save or reset the position
 * through DataManager and cancel the notification. attach wires the activity's controls, and after
 * detach only the notification keeps updating.
 */
package com.wellaren.mobile.manager;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.meecel.feedreader.RssDemonWhiteAd.R;
import com.wellaren.mobile.activity.PlayListActivity;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.context.RepeatMode;
import com.wellaren.mobile.context.ShuffleMode;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.util.TimeFormatter;

import java.util.List;
import java.util.Random;

/**
 * The app's one podcast player (appContext.playerManager). It plays the current item from its
 * downloaded file when there is one, else from the stream, and keeps the item's position and
 * duration. The player views of the attached activity (layout playlist) show its state; the
 * next and previous items come from the playlist with the repeat and shuffle settings.
 */
public class PlaybackController implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnSeekCompleteListener, View.OnClickListener {
	ApplicationContext context;
	FeedItem feedItem;
	/**
	 * Created on the first play and reused afterwards, with reset between sources.
	 */
	MediaPlayer mediaPlayer;
	private Activity activity;
	/** The player holds feedItem's enclosure, ready to start. */
	private boolean prepared;
	/** Playing, or preparing in order to play. */
	private boolean playing;
	private boolean sleepTimerOn;
	/**
	 * Created on the first start, then cancelled and nulled on pause, completion and error.
	 */
	private MediaProgressNotification notification;
	/**
	 * Bound to the main looper, so ticks and the sleep timer run on the main thread whoever posts
	 * them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Random random = new Random();

	private final Runnable progressTick = new Runnable() {
		public void run() {
			updatePlaybackProgress();
			// The chain stops once playing is false; start removes any pending tick first, so only
			// one chain runs.
			if (playing)
				handler.postDelayed(this, 1000);
		}
	};

	private final Runnable sleepTimer = new Runnable() {
		public void run() {
			sleepTimerOn = false;
			pause();
		}
	};

	public PlaybackController(ApplicationContext context) {
		this.context = context;
	}

	/** Restores the item saved as current, unless one is current already. */
	public void prepare() {
		new FeedItemLoadTask(this).execute();
	}

	public void attach(Activity activity) {
		this.activity = activity;
		activity.findViewById(R.id.playlist_previous).setOnClickListener(new PreviousClickListener(this));
		activity.findViewById(R.id.playlist_next).setOnClickListener(new NextClickListener(this));
		activity.findViewById(R.id.playlist_play).setOnClickListener(this);
		((SeekBar) activity.findViewById(R.id.time_progress))
				.setOnSeekBarChangeListener(new ProgressSeekListener(this));
		// Draws the current state at once.
		refreshViews();
	}

	/** Playback and its notification go on without the views. */
	public void detach() {
		activity = null;
	}

	/** The play/pause button. */
	public void onClick(View v) {
		if (playing)
			pause();
		else
			play();
	}

	public FeedItem getCurrentItem() {
		return feedItem;
	}

	/** Makes the item current; another item than the current one stops what is playing. */
	public void setCurrentItem(FeedItem item) {
		// The same item keeps playing and stays prepared; a different one is stopped so its
		// position is saved and the next play loads the new source.
		if (feedItem != null && !feedItem.getFeedItemId().equals(item.getFeedItemId()))
			stop();
		feedItem = item;
		// The id is stored as an int.
		context.settings.setCurrentFeedItemId(item.getFeedItemId().intValue());
		refreshViews();
	}

	/** The restored item is shown, not played. */
	void showFeedItem(FeedItem item) {
		// Unlike setCurrentItem, this neither stops playback nor saves the id.
		feedItem = item;
		refreshViews();
	}

	public boolean isPlaying() {
		return playing;
	}

	public void play() {
		if (feedItem == null)
			return;
		try {
			// Set first so that onPrepared knows to start once preparation ends.
			playing = true;
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnSeekCompleteListener(this);
			}
			if (prepared) {
				start();
				return;
			}
			String source = feedItem.getEnclosureLink();
			// The local file is used only when the item is marked DownloadCompleted and the file
			// is still there; otherwise the enclosure link is streamed.
			if (feedItem.getEnclosureStatus() == EnclosureStatusEnum.DownloadCompleted
					&& context.fileStorage.podcastFileExists(feedItem.getEnclosureLinkMD5()))
				source = context.fileStorage.getPodcastFilePath(feedItem.getEnclosureLinkMD5());
			// reset returns the player to Idle, the only state in which setDataSource is allowed.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(source);
			// Returns at once; onPrepared continues later.
			mediaPlayer.prepareAsync();
			refreshViews();
		} catch (Exception e) {
			ErrorLogger.log(e);
			playing = false;
			refreshViews();
		}
	}

	public void pause() {
		playing = false;
		try {
			// The player is paused and the position saved only when prepared, so an item still
			// preparing keeps its old position.
			if (prepared && mediaPlayer.isPlaying())
				mediaPlayer.pause();
			savePosition();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		cancelNotification();
		refreshViews();
	}

	private void stop() {
		// pause saves the old item's position before reset drops the source.
		pause();
		prepared = false;
		if (mediaPlayer != null)
			mediaPlayer.reset();
	}

	private void start() {
		mediaPlayer.start();
		if (notification == null)
			notification = new MediaProgressNotification(context, 100);
		handler.removeCallbacks(progressTick);
		handler.post(progressTick);
		refreshViews();
	}

	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		try {
			int duration = mp.getDuration();
			// The duration is saved only when it is positive and differs from the stored one.
			if (duration > 0 && !Integer.valueOf(duration).equals(feedItem.getEnclosureDuration())) {
				feedItem.setEnclosureDuration(duration);
				context.dataManager.updateEnclosureDuration(feedItem.getFeedItemId(), duration);
			}
			Integer position = feedItem.getEnclosureCurrentPosition();
			// The saved position is used only inside the duration; for example, 90000 ms saved
			// against a 60000 ms duration plays from the start.
			if (position != null && position > 0 && position < duration)
				mp.seekTo(position);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		// If the user paused during preparation, the player stays prepared but idle.
		if (playing)
			start();
	}

	/** The item starts over next time; then the next item plays (or this one, repeating it). */
	public void onCompletion(MediaPlayer mp) {
		playing = false;
		try {
			feedItem.setEnclosureCurrentPosition(0);
			context.dataManager.updateEnclosurePosition(feedItem.getFeedItemId(), 0);
			cancelNotification();
			if (context.settings.getRepeatMode() == RepeatMode.RepeatPodcast) {
				// prepared is still true, so play calls start, which restarts a completed
				// MediaPlayer from the beginning.
				play();
			} else {
				// Not prepared any more, so leaving the item keeps the start position just saved.
				prepared = false;
				List<FeedItem> items = context.dataManager.getFeedItemList();
				// An item missing from the list gives -1, so playback moves to index 0.
				playItemAt(items, indexOfItem(items, feedItem));
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		refreshViews();
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		playing = false;
		prepared = false;
		cancelNotification();
		refreshViews();
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion;
		// prepared is cleared so the next play prepares again.
		return true;
	}

	/** A seek ends after seekTo returns: only then the views show the new position. */
	public void onSeekComplete(MediaPlayer mp) {
		updatePlaybackProgress();
	}

	static int indexOfItem(List<FeedItem> items, FeedItem item) {
		for (int i = 0; item != null && i < items.size(); i++)
			if (items.get(i).getFeedItemId().equals(item.getFeedItemId()))
				return i;
		return -1;
	}

	/** Plays the item after position: a random one in shuffle, the first after the last in repeat. */
	void playItemAt(List<FeedItem> items, int position) {
		int next = position + 1;
		if (items.isEmpty())
			return;
		if (context.settings.getShuffleMode() == ShuffleMode.On && items.size() > 1) {
			// The size > 1 check makes sure this loop can find an index other than position.
			do
				next = random.nextInt(items.size());
			while (next == position);
		} else if (next >= items.size()) {
			// For example, with 3 items at position 2, next is 3: playback stops unless
			// RepeatPlaylist wraps it to 0.
			if (context.settings.getRepeatMode() != RepeatMode.RepeatPlaylist)
				return;
			next = 0;
		}
		setCurrentItem(items.get(next));
		play();
	}

	/** Plays the item before position; before the first comes the last in repeat. */
	void playPreviousItem(List<FeedItem> items, int position) {
		int previous = position - 1;
		if (items.isEmpty())
			return;
		// Position 0 gives -1, which wraps to the last item only under RepeatPlaylist.
		if (previous < 0) {
			if (context.settings.getRepeatMode() != RepeatMode.RepeatPlaylist)
				return;
			previous = items.size() - 1;
		}
		setCurrentItem(items.get(previous));
		play();
	}

	void updatePlaybackProgress() {
		if (activity != null)
			activity.runOnUiThread(new PlaybackProgressUpdater(activity, mediaPlayer, feedItem));
		try {
			if (notification != null && prepared && mediaPlayer.isPlaying()) {
				int duration = mediaPlayer.getDuration();
				int position = mediaPlayer.getCurrentPosition();
				// Percent of duration, multiplied in long; for example, 45000 ms of 180000 gives
				// 25.
				notification.updateProgress(duration > 0 ? (int) (position * 100L / duration) : 0,
						feedItem.getTitle() + " " + TimeFormatter.format(position));
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	public boolean isSleepTimerOn() {
		return sleepTimerOn;
	}

	/** Pauses playback after the given minutes; off cancels it. */
	public void setSleepTimer(boolean on, int minutes) {
		// Removing first means each call replaces any earlier timer.
		handler.removeCallbacks(sleepTimer);
		sleepTimerOn = on;
		// For example, 30 minutes gives 1800000 ms; the long multiply avoids int overflow.
		if (on)
			handler.postDelayed(sleepTimer, minutes * 60000L);
	}

	private void savePosition() throws Exception {
		// When unprepared, the stored position is left unchanged.
		if (prepared && feedItem != null) {
			int position = mediaPlayer.getCurrentPosition();
			feedItem.setEnclosureCurrentPosition(position);
			context.dataManager.updateEnclosurePosition(feedItem.getFeedItemId(), position);
		}
	}

	private void cancelNotification() {
		if (notification != null)
			notification.cancel();
		notification = null;
	}

	private void refreshViews() {
		// While detached, neither the views nor the notification are updated from here.
		if (activity == null)
			return;
		updatePlaybackProgress();
		((Button) activity.findViewById(R.id.playlist_play))
				.setText(playing ? R.string.player_pause : R.string.player_play);
		if (activity instanceof PlayListActivity) {
			PlayListActivity playList = (PlayListActivity) activity;
			playList.updateTitle();
			if (playList.listAdapter != null)
				playList.listAdapter.notifyDataSetChanged();
		}
	}
}
