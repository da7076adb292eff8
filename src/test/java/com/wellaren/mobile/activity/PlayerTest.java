/*
 * Exercises the playlist activity and the player manager behind it: the queue display and the
 * switch to all podcasts, drag reordering, context and options menu actions, playback with a saved
 * position, next and previous under the repeat and shuffle modes, seeking, the sleep timer, and
 * handing video to another app. setUp runs AsyncTasks inline, gives every media source a
 * ten-minute duration through ShadowMediaPlayer, and records each MediaPlayer created so tests can
 * check the real player state. Items all belong to one feed, with an enclosure link built from the
 * title. Advancing the paused main looper's clock is what drives playback progress, track
 * completion and the sleep timer.
 */
package com.wellaren.mobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meecel.feedreader.RssDemonWhiteAd.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.context.RepeatMode;
import com.wellaren.mobile.context.ShuffleMode;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.manager.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The playlist screen and the podcast player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private ApplicationContext app;
	private DatabaseHelper db;
	private Feed feed;
	private PlayListActivity activity;
	/**
	 * Filled in creation order by the create listener; later tracks are still checked on index 0,
	 * so the tests expect the manager to reuse a single player.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Every source plays for ten minutes.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// Every MediaPlayer created during a test is recorded here.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		db = new DatabaseHelper(app);
		feed = new Feed();
		feed.setTitle("Feed A");
		db.getFeedDao().create(feed);
	}

	private FeedItem item(String title, int order, boolean queued, String type) throws Exception {
		FeedItem item = new FeedItem();
		item.setFeed(feed);
		item.setTitle(title);
		item.setIsQueued(queued);
		item.setQueueOrder(order);
		item.setEnclosureLink("http://127.0.0.1/" + title);
		item.setEnclosureType(type);
		db.getFeedItemDao().create(item);
		return item;
	}

	private void open() {
		activity = Robolectric.buildActivity(PlayListActivity.class).setup().get();
		// The playlist loads through tasks that post back to the main looper, so idle() is needed
		// before rows are read.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Titles in the order the screen shows them; queue() reads the stored order from dataManager,
	 * so the two together check display and persistence separately.
	 */
	private List<String> rows() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < activity.listAdapter.getCount(); i++)
			titles.add(((FeedItem) activity.listAdapter.getItem(i)).getTitle());
		return titles;
	}

	private List<String> queue() throws Exception {
		List<String> titles = new ArrayList<String>();
		for (FeedItem i : app.dataManager.getFeedItemList())
			titles.add(i.getTitle());
		return titles;
	}

	private void context(int id, final int position) {
		// The menu info carries only the row position, which is all the activity needs to find the
		// item.
		activity.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
		idle();
	}

	private String menuTitle(int id) {
		// A fresh menu goes through create and prepare so its titles reflect the current modes.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(id).getTitle().toString();
	}

	private void tap(int position) {
		// No view is passed; the item-click handling works from the position alone.
		activity.playlistView.performItemClick(null, position, 0);
		idle();
	}

	private FeedItem stored(FeedItem item) throws Exception {
		return app.dataManager.getFeedItem(item.getFeedItemId());
	}

	@Test
	public void playlistShowsQueueAndModeSwitchesToPodcastsAndBack() throws Exception {
		// Queue orders 0 and 1 put b before a, and c is not queued so it is absent; the current
		// item is saved in settings before the screen opens.
		FeedItem a = item("a", 1, true, "audio/mpeg");
		item("b", 0, true, "audio/mpeg");
		item("c", 0, false, "audio/mpeg");
		// The player shows the item saved as current.
		app.settings.setCurrentFeedItemId(a.getFeedItemId().intValue());
		open();
		assertEquals(List.of("b", "a"), rows());
		assertEquals("a", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
		// The hint shows once: OK marks it seen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(app.settings.isPlaylistHintShown());

		// The add button switches the list to every podcast item (all three) under the title
		// "Podcast"; Back returns to the queue instead of closing the screen.
		activity.findViewById(R.id.title_button_add).performClick();
		idle();
		assertEquals(3, activity.listAdapter.getCount());
		assertEquals("Podcast", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(List.of("b", "a"), rows());
	}

	@Test
	public void dragByHandleReordersAndSavesOrder() throws Exception {
		item("a", 0, true, "audio/mpeg");
		item("b", 1, true, "audio/mpeg");
		item("c", 2, true, "audio/mpeg");
		open();
		View first = activity.playlistView.getChildAt(0);
		View last = activity.playlistView.getChildAt(1);
		// The touch stays at the handle's horizontal centre: down on the first row, move to the
		// second row, up there, which drops a after b.
		float x = first.findViewById(R.id.playlist_item_handle).getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		activity.playlistView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, first.getTop() + 5, 0));
		activity.playlistView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, last.getTop() + 5, 0));
		activity.playlistView.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x, last.getTop() + 5, 0));
		idle();
		assertEquals(List.of("b", "a", "c"), rows());
		assertEquals(List.of("b", "a", "c"), queue());
	}

	@Test
	public void removeAddAndClearPlaylist() throws Exception {
		item("a", 0, true, "audio/mpeg");
		// Queue order 5 still puts b second, since only the relative order matters.
		item("b", 5, true, "audio/mpeg");
		item("c", 0, false, "audio/mpeg");
		open();
		context(R.id.playlist_context_menu_playlistremove, 0);
		assertEquals(List.of("b"), rows());
		assertEquals(List.of("b"), queue());

		activity.findViewById(R.id.title_button_add).performClick();
		idle();
		// In podcast mode c's row is found by title and added, landing after b in the queue.
		context(R.id.playlist_context_menu_playlistadd, rows().indexOf("c"));
		assertEquals(List.of("b", "c"), queue());
		assertEquals(3, activity.listAdapter.getCount());

		shadowOf(activity).clickMenuItem(R.id.playlist_option_menu_clear_playlist);
		idle();
		assertTrue(queue().isEmpty());
	}

	@Test
	public void contextMenuActions() throws Exception {
		FeedItem a = item("a", 0, true, "audio/mpeg");
		FeedItem b = item("b", 1, true, "audio/mpeg");
		// b is marked downloaded and an empty file is created at its podcast path (named from the
		// link's MD5), so play-with and redownload have a local file to use.
		b.setEnclosureStatus(EnclosureStatusEnum.DownloadCompleted);
		db.getFeedItemDao().update(b);
		File file = new File(app.fileStorage.getPodcastFilePath(b.getEnclosureLinkMD5()));
		file.getParentFile().mkdirs();
		assertTrue(file.createNewFile());
		open();

		// Row 0 is a: star it, mark its podcast for download, then reset the download status to
		// None.
		context(R.id.playlist_context_menu_toggle_star, 0);
		assertTrue(stored(a).getIsStar());
		context(R.id.playlist_context_menu_download_podcast, 0);
		assertEquals(EnclosureStatusEnum.DownloadPending, stored(a).getEnclosureStatus());
		context(R.id.playlist_context_menu_undownload_podcast, 0);
		assertEquals(EnclosureStatusEnum.None, stored(a).getEnclosureStatus());

		// Play online hands b's enclosure URL and type to another app, play-with passes the local
		// file URI, and play starts the built-in player on b.
		context(R.id.playlist_context_menu_playonline, 1);
		Intent online = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://127.0.0.1/b", online.getDataString());
		assertEquals("audio/mpeg", online.getType());
		context(R.id.playlist_context_menu_playwith, 1);
		assertEquals("file://" + file.getPath(), shadowOf(activity).getNextStartedActivity().getDataString());
		context(R.id.playlist_context_menu_play, 1);
		assertTrue(app.playerManager.isPlaying());
		assertEquals(b.getFeedItemId(), app.playerManager.getCurrentItem().getFeedItemId());

		// Redownload deletes the local file and marks the enclosure pending again.
		context(R.id.playlist_context_menu_redownload_podcast, 1);
		assertFalse(file.exists());
		assertEquals(EnclosureStatusEnum.DownloadPending, stored(b).getEnclosureStatus());

		// Delete flags a as deleted instead of removing the row, and a leaves the playlist.
		context(R.id.playlist_context_menu_delete, 0);
		assertTrue(stored(a).getIsDeleted());
		assertEquals(List.of("b"), rows());
	}

	@Test
	public void tapPlaysTapAgainPausesAndSavesPosition() throws Exception {
		FeedItem a = item("a", 0, true, "audio/mpeg");
		open();
		tap(0);
		assertTrue(players.get(0).isPlaying());
		assertEquals("a", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Pause", ((Button) activity.findViewById(R.id.playlist_play)).getText().toString());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		// The duration is taken from the player, 600000 ms in these tests, and stored on the item.
		assertEquals(Integer.valueOf(600000), stored(a).getEnclosureDuration());

		// Thirty seconds of looper time play out before the second tap pauses, which removes the
		// notification and stores the position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		tap(0);
		assertFalse(players.get(0).isPlaying());
		assertEquals(0, shadowOf(nm).size());
		int saved = stored(a).getEnclosureCurrentPosition();
		// The stored position is allowed a second either side of 30000 ms.
		assertTrue(saved >= 29000 && saved <= 31000);
		// Playing again resumes where it paused.
		tap(0);
		assertTrue(players.get(0).getCurrentPosition() >= saved);
	}

	@Test
	public void nextPreviousRepeatAndCompletion() throws Exception {
		item("a", 0, true, "audio/mpeg");
		item("b", 1, true, "audio/mpeg");
		open();
		tap(0);
		activity.findViewById(R.id.playlist_next).performClick();
		idle();
		assertEquals("b", app.playerManager.getCurrentItem().getTitle());
		// Past the end only with repeat of the playlist.
		activity.findViewById(R.id.playlist_next).performClick();
		idle();
		assertEquals("b", app.playerManager.getCurrentItem().getTitle());
		app.settings.setPlayListRemoveOption(RepeatMode.RepeatPlaylist.ordinal());
		activity.findViewById(R.id.playlist_next).performClick();
		idle();
		assertEquals("a", app.playerManager.getCurrentItem().getTitle());
		activity.findViewById(R.id.playlist_previous).performClick();
		idle();
		assertEquals("b", app.playerManager.getCurrentItem().getTitle());

		// When b ends, a (the next, after the wrap) plays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
		assertEquals("a", app.playerManager.getCurrentItem().getTitle());
		assertTrue(app.playerManager.isPlaying());
		// With RepeatPodcast, a's completion restarts a on the same player instead of advancing.
		app.settings.setPlayListRemoveOption(RepeatMode.RepeatPodcast.ordinal());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
		assertEquals("a", app.playerManager.getCurrentItem().getTitle());
		assertTrue(players.get(0).isPlaying());
		// With two items, shuffle can only pick the other one.
		app.settings.setPlayListMoveOption(ShuffleMode.On.ordinal());
		activity.findViewById(R.id.playlist_next).performClick();
		idle();
		assertEquals("b", app.playerManager.getCurrentItem().getTitle());
	}

	@Test
	public void seekMovesPosition() throws Exception {
		item("a", 0, true, "audio/mpeg");
		open();
		tap(0);
		SeekBar bar = (SeekBar) activity.findViewById(R.id.time_progress);
		// Calling the listener with fromUser true seeks the player to 120000 ms, stores that
		// position on the current item and moves the bar.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 120000, true);
		idle();
		assertEquals(120000, players.get(0).getCurrentPosition());
		assertEquals(Integer.valueOf(120000), app.playerManager.getCurrentItem().getEnclosureCurrentPosition());
		assertEquals(120000, bar.getProgress());
	}

	@Test
	public void shuffleAndRepeatChoicesStoredAndShown() throws Exception {
		open();
		shadowOf(activity).clickMenuItem(R.id.playlist_option_menu_shuffle);
		// Row 1 of the shuffle dialog selects On and row 2 of the repeat dialog RepeatPodcast;
		// both are stored and appear in the menu titles.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(ShuffleMode.On, app.settings.getShuffleMode());
		assertEquals("Shuffle (on)", menuTitle(R.id.playlist_option_menu_shuffle));
		shadowOf(activity).clickMenuItem(R.id.playlist_option_menu_repeat);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(RepeatMode.RepeatPodcast, app.settings.getRepeatMode());
		assertEquals("Repeat (Podcast)", menuTitle(R.id.playlist_option_menu_repeat));
	}

	@Test
	public void sleepTimerStopsPlaybackAndTurnsOff() throws Exception {
		item("a", 0, true, "audio/mpeg");
		open();
		tap(0);
		shadowOf(activity).clickMenuItem(R.id.playlist_option_menu_sleep);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		SleepTimerActivity timer = Robolectric.buildActivity(SleepTimerActivity.class, intent).setup().get();
		// Picking row 0 sets the timer to MINUTES[0] minutes and closes the chooser; after that
		// much looper time playback stops and the timer turns itself off.
		timer.onItemClick(null, null, 0, 0);
		assertTrue(timer.isFinishing());
		assertEquals("Sleep timer (on)", menuTitle(R.id.playlist_option_menu_sleep));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(SleepTimerActivity.MINUTES[0]));
		assertFalse(app.playerManager.isPlaying());
		assertFalse(app.playerManager.isSleepTimerOn());

		app.playerManager.setSleepTimer(true, 30);
		// When the timer is already on, the menu item switches it off without opening the chooser.
		shadowOf(activity).clickMenuItem(R.id.playlist_option_menu_sleep);
		assertFalse(app.playerManager.isSleepTimerOn());
	}

	@Test
	public void videoGoesToExternalViewer() throws Exception {
		item("v", 0, true, "video/mp4");
		open();
		// A video enclosure goes out as ACTION_VIEW with its URL and type; the internal player
		// never creates a MediaPlayer.
		tap(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/v", intent.getDataString());
		assertEquals("video/mp4", intent.getType());
		assertFalse(app.playerManager.isPlaying());
		assertTrue(players.isEmpty());
	}
}
