/*
 * Shows the podcast playlist in a TouchListView and turns taps, context-menu choices and
 * options-menu choices into player calls or background tasks. Audio items go to the shared player
 * manager in appContext, which this activity attaches to in onResume and detaches from in onPause.
 * Video items are handed to another app through an ACTION_VIEW intent. Changes to stored items run
 * as tasks that receive this activity. The list is refreshed by starting a LoadPlaylistTask from
 * onCreate, the back key and the feed-changed broadcast. The static playMode switches between
 * PlayList and Podcast, and it decides both the title text and whether playing an item also queues
 * it.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.mobile.adapter.PlayListAdapter;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.context.RepeatMode;
import com.wellaren.mobile.context.ShuffleMode;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.util.ErrorLogger;
import com.wellaren.mobile.view.TouchListView;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.util.List;

public class PlayListActivity extends Activity {
	ApplicationContext appContext;
	/**
	 * Counts progress requests not yet matched by hideProgress; the title spinner stays visible
	 * while this is above zero.
	 */
	int progressCount = 0;
	boolean isActive = false;
	/**
	 * Static, so every instance of this activity shares it; onCreate resets it to PlayList, and
	 * the back key returns it from Podcast to PlayList.
	 */
	public static PlayMode playMode;
	int updateCount = 0;
	protected PlayListSwipeListener swipeListener;
	/**
	 * The gesture detector.
	 */
	GestureDetector gestureDetector;
	TouchListView playlistView;
	TextView emptyText;
	List items;

	/** Reloads the list when an update announces a changed feed; registered while shown. */
	private final BroadcastReceiver feedChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadPlaylist();
		}
	};

	/**
	 * Touch listener for the title bar.
	 */
	private View.OnTouchListener titleTouchListener = new View.OnTouchListener() {
		public boolean onTouch(final View v, final MotionEvent event) {
			// Stays false when no detector exists yet or the detector throws, so the event is then
			// left unconsumed.
			boolean gestureState = false;
			try {
				if (gestureDetector != null)
					gestureState = gestureDetector.onTouchEvent(event);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			return gestureState;
		}
	};

	public PlayListAdapter listAdapter;
	/**
	 * Given to the playlist view in onCreate through setDropListener.
	 */
	private TouchListView.DropListener dropListener = new PlayListDropListener(this);

	/**
	 * Video enclosures open in an external viewer: from the local copy when the download completed
	 * and the file is on storage, otherwise from the enclosure link. Any other item goes to the
	 * shared player. Tapping the current item toggles pause and play, and tapping a different item
	 * makes it current and starts it.
	 */
	private void playItem(int position) {
		try {
			FeedItem item = (FeedItem) listAdapter.getItem(position);

			boolean isPlayLocalFile = false;
			if (item.getEnclosureType().toLowerCase().contains("video")) {
				if (item.getEnclosureStatus() == EnclosureStatusEnum.DownloadCompleted) {
					if (appContext.fileStorage
							.podcastFileExists(item.getEnclosureLinkMD5()) == true) {
						isPlayLocalFile = true;
					}
				}
				if (isPlayLocalFile) {
					playLocalFile(position);
				} else {
					this.playOnline(position);
				}
			} else {
				try {
					// Outside PlayList mode, the tapped item is also queued through loadFeedItem
					// before it plays.
					if (playMode != PlayMode.PlayList) {
						this.loadFeedItem(item);
					}

					// Items are matched by feed item id, not by reference. Example: if the current
					// item has the same id and is playing, this tap pauses it; if it is paused, it
					// is set again and resumed.
					if (appContext.playerManager.getCurrentItem() != null
							&& appContext.playerManager.getCurrentItem().getFeedItemId().equals(item
									.getFeedItemId())) {
						if (appContext.playerManager.isPlaying()) {
							appContext.playerManager.pause();
						} else {
							appContext.playerManager.setCurrentItem(item);
							appContext.playerManager.play();
						}

					} else {
						appContext.playerManager.setCurrentItem(item);
						appContext.playerManager.play();
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Leaves playback of the remote enclosure link to whichever app handles the enclosure's MIME
	 * type.
	 */
	private void playOnline(int position) {
		FeedItem item = (FeedItem) listAdapter.getItem(position);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		Uri enclosure = Uri.parse(item.getEnclosureLink().toString());
		intent.setDataAndType(enclosure, item.getEnclosureType());
		startActivity(intent);
	}

	/**
	 * Sets the fullscreen flag on the window attributes and lets the layout extend past the screen
	 * limits; disableFullscreen clears the same three flags.
	 */
	final void enableFullscreen() {
		try {
			WindowManager.LayoutParams wml = this.getWindow()
					.getAttributes();
			wml.flags = wml.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
			this.getWindow().setAttributes(wml);

			this.getWindow()
					.addFlags(
							WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			this.getWindow()
					.addFlags(
							WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	private void playLocalFile(int position) {
		FeedItem item = (FeedItem) listAdapter.getItem(position);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		Uri enclosure = Uri.parse("file://"
				+ appContext.fileStorage.getPodcastFilePath(item
						.getEnclosureLinkMD5()));
		intent.setDataAndType(enclosure, item.getEnclosureType());
		startActivity(intent);
	}

	final void disableFullscreen() {
		try {
			WindowManager.LayoutParams wml = this.getWindow()
					.getAttributes();
			wml.flags = wml.flags	& ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			this.getWindow().setAttributes(wml);

			this.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			this.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	private void addToPlaylist(int position) {
		FeedItem item = (FeedItem) listAdapter.getItem(position);
		this.loadFeedItem(item);
	}

	private void removeFromPlaylist(int position) {
		FeedItem item = (FeedItem) listAdapter.getItem(position);
		new PlayListRemoveTask(this, item).execute();
	}

	private void downloadItem(int position) {
		try {
			FeedItem item = (FeedItem) listAdapter.getItem(position);
			// Download the whole podcast
			new DownloadPodcastTask(this, item).execute();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Starts from the full context menu resource, then removes entries that do not fit the item's
	 * enclosure, download status, queue state and current-play state.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			FeedItem item = (FeedItem) listAdapter.getItem(info.position);

			// Put title
			if (item.getTitle() != null) {
				menu.setHeaderTitle(item.getTitle());
			}

			// Inflate content
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.playlist_context_menu, menu);

			// Without an enclosure, all three download entries and the play entry are removed.
			if (item.getEnclosureLink() == null) {
				menu.removeItem(R.id.playlist_context_menu_download_podcast);
				menu.removeItem(R.id.playlist_context_menu_undownload_podcast);
				menu.removeItem(R.id.playlist_context_menu_redownload_podcast);
				menu.removeItem(R.id.playlist_context_menu_play);
			} else {
				// A completed download keeps redownload and play. Otherwise redownload goes: a
				// pending download keeps only undownload, and any other status keeps only
				// download.
				if (item.getEnclosureStatus() == EnclosureStatusEnum.DownloadCompleted) {
					menu.removeItem(R.id.playlist_context_menu_download_podcast);
					menu.removeItem(R.id.playlist_context_menu_undownload_podcast);
				} else {
					menu.removeItem(R.id.playlist_context_menu_redownload_podcast);
					if (item.getEnclosureStatus() == EnclosureStatusEnum.DownloadPending) {
						menu.removeItem(R.id.playlist_context_menu_download_podcast);
						menu.removeItem(R.id.playlist_context_menu_play);
					}
					else {
						menu.removeItem(R.id.playlist_context_menu_undownload_podcast);
						menu.removeItem(R.id.playlist_context_menu_play);
					}
				}
			}

			// Only one of add and remove stays, chosen by the queued flag; the check below can
			// then remove that one too.
			if (item.getIsQueued())
				menu.removeItem(R.id.playlist_context_menu_playlistadd);
			else
				menu.removeItem(R.id.playlist_context_menu_playlistremove);

			// If currently playing, no remove or add
			if (appContext.playerManager.getCurrentItem() != null
					&& appContext.playerManager.getCurrentItem().getFeedItemId().equals(item
							.getFeedItemId())) {
				menu.removeItem(R.id.playlist_context_menu_playlistremove);
				menu.removeItem(R.id.playlist_context_menu_playlistadd);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Returns true for each menu id handled here. Unknown ids fall through to super, and so do ids
	 * whose handler let an exception escape, after it is logged.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		try {
			if (item.getItemId() == R.id.playlist_context_menu_toggle_star) {
				toggleStar(info.position);
				return true;
			} else if (item.getItemId() == R.id.playlist_context_menu_download_podcast) {
				downloadItem(info.position);
				return true;
			} else if (item.getItemId() == R.id.playlist_context_menu_redownload_podcast) {
				reDownloadItem(info.position);
				return true;
			} else if (item.getItemId() == R.id.playlist_context_menu_undownload_podcast) {
				downloadItem(info.position);
				return true;
			} else if (item.getItemId() == R.id.playlist_context_menu_delete) {
				deleteItem(info.position);
				return true;
			} else if (item.getItemId() == R.id.playlist_context_menu_play) {
				this.playItem(info.position);
				return true;
			} else if (item.getItemId() == R.id.playlist_context_menu_playonline) {
				this.playOnline(info.position);
				return true;
			} else if (item.getItemId() == R.id.playlist_context_menu_playwith) {
				this.playLocalFile(info.position);
				return true;
			} else if (item.getItemId() == R.id.playlist_context_menu_playlistadd) {
				this.addToPlaylist(info.position);
				return true;
			} else if (item.getItemId() == R.id.playlist_context_menu_playlistremove) {
				this.removeFromPlaylist(info.position);
				return true;
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView, so it is in place before
		// the layout is inflated.
		appContext = (ApplicationContext) getApplicationContext();
		appContext.themeManager.applyTheme(this);
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.playlist);
			getWindow().setFormat(PixelFormat.RGBA_8888);

			// Initialization for gesture overlay: the gesture and its listener
			emptyText = (TextView) findViewById(R.id.feeditem_empty);
			TextView textView = (TextView) findViewById(R.id.playlist_overlay_text);
			textView.setVisibility(View.GONE);
			FrameLayout touchLayer = (FrameLayout) findViewById(R.id.playlist_gesture_overlay);
			// Relies on gestureDetector, which is only assigned further down in this method.
			touchLayer.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});

			swipeListener = new PlayListSwipeListener(this, this);

			// Set mode
			playMode = PlayMode.PlayList;

			ImageView addButton = (ImageView) findViewById(R.id.title_button_add);
			ImageView addDivider = (ImageView) findViewById(R.id.title_divider_add);
			addButton.setVisibility(View.VISIBLE);
			addDivider.setVisibility(View.VISIBLE);

			playlistView = (TouchListView) findViewById(R.id.nowplaying_list);
			playlistView.setDropListener(dropListener);
			playlistView.setOnTouchListener(swipeListener);
			registerForContextMenu(playlistView);

			try {
				ImageView addList = (ImageView) findViewById(R.id.title_button_add);
				// The add button's listener receives the button itself; onKeyDown later resets
				// that button's image when leaving Podcast mode.
				addList.setOnClickListener(new PlayListModeToggleListener(this, addList));
				playlistView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, final int position, long id) {
								playItem(position);
							}
						});
			} catch (Exception e) {
				ErrorLogger.log(e);
			}

			// The player manager is prepared before the first reload, and before onResume attaches
			// this activity to it.
			appContext.playerManager.prepare();

			// Gesture detection
			gestureDetector = new GestureDetector(this,
					new PlayListDoubleTapListener(this));

			try {
				// Event handling
				RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
				titleBar.setOnTouchListener(new PlayListTouchListener(this));
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			// Starts the first list load; the feed-changed receiver repeats it later.
			reloadPlaylist();

			// The hint dialog shows on each creation until the settings report it as shown; its OK
			// listener receives this activity.
			if (appContext.settings.isPlaylistHintShown() == false) {
				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.create();
				alertDialog.setTitle(R.string.playlist_hint_title);
				alertDialog.setMessage(getString(R.string.playlist_hint));
				alertDialog.setButton(getString(R.string.ok),
						new PlaylistHintClickListener(this));
				alertDialog.show();
			}
			appContext.analytics.trackView(getPackageName(),appContext.config.getGoogleAnalyticUaCode(), "PlayListActivity");

		} catch (Exception ex) {
			// Any setup failure is logged and the activity is finished, so a partly built screen
			// is not left open.
			ErrorLogger.log(ex);
			this.finish();
		}
	}

	/**
	 * In PlayList mode the title is the current item's title, or its link if the title is null, or
	 * the playlist string if nothing is current. In Podcast mode it is the podcast string.
	 */
	public final void updateTitle() {
		try {
			TextView textView = (TextView) this.findViewById(R.id.title_text);
			// Stays empty if playMode matches neither case.
			String titleText = "";
			switch (playMode) {
			case PlayList: {
				if (appContext.playerManager.getCurrentItem() != null) {
					if (appContext.playerManager.getCurrentItem().getTitle() != null)
						titleText = appContext.playerManager.getCurrentItem().getTitle();
					else
						titleText = appContext.playerManager.getCurrentItem().getLink();

				} else {
					titleText = getString(R.string.playlist);
				}
				break;
			}
			case Podcast: {
				titleText = getString(R.string.podcast);
				break;
			}

			}
			textView.setText(titleText);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Queues the item through AddToPlaylistTask; if the task fails to start, the failure is only
	 * logged.
	 */
	public final void loadFeedItem(FeedItem item) {
		try {
			new AddToPlaylistTask(this, item).execute();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Called from onCreate, from the back key and from the feed-changed receiver; each call starts
	 * a new LoadPlaylistTask.
	 */
	public final void reloadPlaylist() {
		try {
			new LoadPlaylistTask(this).execute();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	private void reDownloadItem(int position) {
		try {
			FeedItem item = (FeedItem) listAdapter.getItem(position);
			(new ReDownloadFeedItemTask(this, item)).execute();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * The deleted flag is set before the task starts. A second delete request for the same item
	 * then returns at once instead of starting another DeleteTask.
	 */
	void deleteItem(int position) {
		try {
			FeedItem item = (FeedItem) listAdapter.getItem(position);
			if (item == null || item.getIsDeleted())
				return;
			item.setIsDeleted(true);
			(new DeleteTask(this, item)).execute();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	void toggleStar(int position) {
		try {
			FeedItem item = (FeedItem) listAdapter.getItem(position);
			(new ToggleStarringTask(this, item)).execute();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.playlist_option_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem updateAllItem = menu.findItem(R.id.playlist_option_menu_update_all);
		MenuItem stopUpdateItem = menu.findItem(R.id.playlist_option_menu_stop_update);
		// Exactly one of update-all and stop-update is visible, depending on whether any update is
		// running.
		if (appContext.getRunningUpdateCount() > 0) {
			updateAllItem.setVisible(false);
			stopUpdateItem.setVisible(true);
		} else {
			updateAllItem.setVisible(true);
			stopUpdateItem.setVisible(false);
		}

		MenuItem repeatItem = menu.findItem(R.id.playlist_option_menu_repeat);
		// Each title is built as its label plus the state in parentheses. Repeat shows playlist,
		// podcast, or off for any other mode.
		if (appContext.settings.getRepeatMode() == RepeatMode.RepeatPlaylist) {
			repeatItem.setTitle(getString(R.string.repeat) + " ("
					+ getString(R.string.playlist) + ")");
		} else if (appContext.settings.getRepeatMode() == RepeatMode.RepeatPodcast) {
			repeatItem.setTitle(getString(R.string.repeat) + " ("
					+ getString(R.string.podcast) + ")");
		} else {
			repeatItem.setTitle(getString(R.string.repeat) + " ("
					+ getString(R.string.off) + ")");
		}

		MenuItem shuffleItem = menu.findItem(R.id.playlist_option_menu_shuffle);
		if (appContext.settings.getShuffleMode() == ShuffleMode.On) {
			shuffleItem.setTitle(getString(R.string.shuffle) + " ("
					+ getString(R.string.on) + ")");
		} else {
			shuffleItem.setTitle(getString(R.string.shuffle) + " ("
					+ getString(R.string.off) + ")");
		}

		MenuItem sleepItem = menu.findItem(R.id.playlist_option_menu_sleep);
		if (appContext.playerManager.isSleepTimerOn()) {
			sleepItem.setTitle(getString(R.string.sleep_timer) + " ("
					+ getString(R.string.on) + ")");
		} else {
			sleepItem.setTitle(getString(R.string.sleep_timer) + " ("
					+ getString(R.string.off) + ")");
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == R.id.playlist_option_menu_clear_playlist) {
				(new ClearPlaylistTask(this)).execute();
			} else if (item.getItemId() == R.id.playlist_option_menu_update_all) {
				Toast toast = Toast.makeText(appContext,
						R.string.update_started, Toast.LENGTH_LONG);
				toast.show();
				appContext.updateManager.updateAll(false, true, true);
			} else if (item.getItemId() == R.id.playlist_option_menu_stop_update) {
				appContext.updateManager.stopUpdate();
				Toast.makeText(this,
						getString(R.string.request_stop_update),
						Toast.LENGTH_LONG).show();
			} else if (item.getItemId() == R.id.playlist_option_menu_shuffle) {
				try {
					CharSequence[] items = getResources().getTextArray(
							R.array.playlist_shuffle_entries);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							this);
					builder.setTitle(getString(R.string.shuffle));
					// The dialog preselects the index stored in settings, and the listener passed
					// here receives the chosen row.
					builder.setSingleChoiceItems(items,
							appContext.settings.getShuffleIndex(),
							new PlayListMoveClickListener(this));
					AlertDialog alert = builder.create();
					alert.show();
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

			} else if (item.getItemId() == R.id.playlist_option_menu_repeat) {
				try {
					CharSequence[] items = getResources().getTextArray(
							R.array.playlist_repeat_entries);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							this);
					builder.setTitle(getString(R.string.repeat));
					builder.setSingleChoiceItems(items,
							appContext.settings.getRepeatIndex(),
							new PlayListRemoveClickListener(this));
					AlertDialog alert = builder.create();
					alert.show();
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

			} else if (item.getItemId() == R.id.playlist_option_menu_sleep) {
				// The sleep item toggles: a running timer is stopped with duration 0, otherwise
				// SleepTimerActivity is opened to set one.
				if (appContext.playerManager.isSleepTimerOn()) {
					appContext.playerManager.setSleepTimer(false, 0);
					Toast.makeText(appContext,
							R.string.sleep_timer_stop,
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(this,
							SleepTimerActivity.class);
					startActivityForResult(intent, 20);
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return true;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back in Podcast mode does not leave the activity: it returns to PlayList mode, restores
		// the add icon and reloads. Other keys, and back in PlayList mode, get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && playMode == PlayMode.Podcast) {
			ImageView addButton = (ImageView) findViewById(R.id.title_button_add);
			playMode = PlayMode.PlayList;
			addButton.setImageResource(R.drawable.ic_bar_add_on);
			reloadPlaylist();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);

		}
		return result;
	}

	@Override
	protected void onResume() {
		// The fullscreen flags are set on every resume and before super.onResume, so a changed
		// setting takes effect on return.
		if (appContext.settings.isFullscreen()) {
			this.enableFullscreen();
		} else {
			this.disableFullscreen();
		}
		super.onResume();
		try {
			// Registered here and unregistered in onPause, so reloads from the receiver happen
			// only while the activity is resumed.
			appContext.registerUiReceiver(this, feedChangedReceiver);
			appContext.playerManager.attach(this);
			// listAdapter stays null until it is assigned elsewhere, and until then there is
			// nothing to refresh.
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Undoes the receiver registration and the player attach from onResume; a failure is
			// logged.
			unregisterReceiver(feedChangedReceiver);
			appContext.playerManager.detach();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Decrements the pending work counter and hides the title progress
	 * indicator once nothing is pending.
	 */
	void hideProgress() {
		try {
			progressCount--;
			// Example: two showProgress calls give 2. The first hideProgress leaves 1 and the
			// spinner stays visible; the second reaches 0 and hides it. Extra calls reset the
			// counter to 0 instead of letting it go negative.
			if (progressCount <= 0) {
				ProgressBar progressBar = (ProgressBar) findViewById(R.id.title_progress);
				progressBar.setVisibility(View.GONE);
				progressCount = 0;
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Increments the pending work counter and shows the title progress
	 * indicator.
	 */
	void showProgress() {
		try {
			progressCount++;
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.title_progress);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
}
