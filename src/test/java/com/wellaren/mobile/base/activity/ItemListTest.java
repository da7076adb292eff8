/*
 * Robolectric tests that drive the feed item list screens, all subclasses of BaseFeedItemActivity,
 * through their lifecycle, option and context menus, clicks, touch gestures and broadcasts, then
 * check the stored rows and the widgets. setUp makes AsyncTask work run on the calling thread,
 * turns confirmation prompts off, saves one feed and three items, and refreshes the counts. The
 * helpers start an activity or call a menu handler and then idle the main looper, so posted UI
 * work is finished before any assertion. db() rereads a row by guid, so results are checked in the
 * database rather than in the adapter copies.
 */
package com.wellaren.mobile.base.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.meecel.feedreader.RssDemonWhiteAd.R;
import com.wellaren.mobile.activity.*;
import com.wellaren.mobile.context.AppSettings;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.ArticleStatusEnum;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.manager.DatabaseHelper;
import com.wellaren.mobile.manager.DisplayMode;
import com.wellaren.mobile.provider.SearchSuggestionProvider;
import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** The item lists and every action of their screens. */
@RunWith(RobolectricTestRunner.class)
public class ItemListTest {
	/**
	 * Shared application object; tests reach dataManager, settings, runningUpdates and the UI
	 * broadcast action through it.
	 */
	private ApplicationContext app;
	private Dao<FeedItem, Long> dao;
	private Feed feed;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Task bodies run inline on the caller's thread, so only main-looper work is left, and
		// idle() drains that.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// With confirmations off, actions apply at once instead of opening a dialog; the
		// mark-all-read test turns them back on to check the dialog path.
		prefs.edit().putBoolean(AppSettings.KEY_CONFIRM_ACTIONS, false).commit();
		dao = new DatabaseHelper(app).getFeedItemDao();
		feed = new Feed();
		feed.setTitle("Tech");
		// The feed is saved first so it has an id for the items and for the "feedid" extras.
		app.dataManager.saveFeed(feed);
		// Newest first: Gamma (starred) 0, Beta (podcast) 1, Alpha (read) 2.
		add("Alpha", 3, true, false, null);
		add("Beta", 2, false, false, "http://127.0.0.1/b.mp3");
		add("Gamma", 1, false, true, null);
		// Items were written straight through the DAO, so counts are refreshed here; this is why a
		// source list starts as "Tech (2/3)", with only Alpha read.
		app.dataManager.refreshAll();
	}

	/**
	 * minutesAgo sets PubDate, which orders the lists newest first; guid equals title so db() can
	 * find the row by name.
	 */
	private void add(String title, int minutesAgo, boolean read, boolean star, String enclosure) throws Exception {
		FeedItem item = new FeedItem();
		item.setFeed(feed);
		item.setGuid(title);
		item.setTitle(title);
		// The long literal makes the product long, so the millisecond offset is computed without
		// int overflow.
		item.setPubDate(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
		item.setIsRead(read);
		item.setIsStar(star);
		item.setEnclosureLink(enclosure);
		dao.create(item);
	}

	private FeedItem db(String guid) throws Exception {
		// get(0) throws when no row matches, so a test expecting the row to be gone queries the
		// DAO directly instead.
		return dao.queryForEq("Guid", guid).get(0);
	}

	private static void idle() {
		// Runs every task queued on the main looper up to now, such as broadcast receivers and
		// posted list reloads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends BaseFeedItemActivity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume; idling afterwards lets the
		// list loading posted during startup finish before counts are read.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	private BaseFeedItemActivity source() {
		// A single-feed list chosen by the "feedid" extra; its title reads "Tech (unread/total)".
		return start(SourceItemActivity.class, new Intent(app, SourceItemActivity.class).putExtra("feedid",
				feed.getFeedId().longValue()));
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title_text)).getText().toString();
	}

	private static void option(Activity a, int id) {
		// The handler is called with a bare item, skipping menu inflation, so only the id matters.
		a.onOptionsItemSelected(new RoboMenuItem(id));
		idle();
	}

	private static Menu options(Activity a) {
		// Both create and prepare are called because prepare sets which of each paired entry
		// (update or stop, show or hide read) is visible.
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		return menu;
	}

	private static Menu contextMenu(BaseFeedItemActivity a, int position) {
		ContextMenuBuilder menu = new ContextMenuBuilder(a);
		// Only the position is meaningful here; the target view is null and the id is 0.
		a.onCreateContextMenu(menu, a.listView, new AdapterView.AdapterContextMenuInfo(null, position, 0));
		return menu;
	}

	private static void select(BaseFeedItemActivity a, int id, int position) {
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
		// getMenuInfo is overridden so the handler reads the row position as it would from a real
		// context menu.
		a.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		idle();
	}

	private static void touch(View v, long time, int action, float x, float y) {
		// Down and event time are equal and metaState is 0; the event is recycled once dispatched.
		MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void fling(View v, float fromX, float toX, float y) {
		// Down, four moves 10 ms apart at even steps, up at 50 ms; from 300 to 20 the moves land
		// at x 230, 160, 90, 20, a 280 px horizontal move.
		long t = SystemClock.uptimeMillis();
		touch(v, t, MotionEvent.ACTION_DOWN, fromX, y);
		for (int i = 1; i <= 4; i++) {
			touch(v, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y);
		}
		touch(v, t + 50, MotionEvent.ACTION_UP, toX, y);
		idle();
	}

	@Test
	public void listsShowTheirModesItemsWithCountsAndReloadOnBroadcast() throws Exception {
		// Paired with counts by index: All and Latest show all 3, Unread 2 (Alpha is read), Star 1
		// (Gamma), Podcast 1 (Beta).
		Class<?>[] modes = { AllActivity.class, LatestActivity.class, UnreadActivity.class, StarActivity.class,
				PodcastActivity.class };
		int[] counts = { 3, 3, 2, 1, 1 };
		for (int i = 0; i < modes.length; i++) {
			@SuppressWarnings("unchecked")
			BaseFeedItemActivity a = start((Class<BaseFeedItemActivity>) modes[i], null);
			assertEquals(modes[i].getSimpleName(), counts[i], a.adapter.getCount());
		}
		BaseFeedItemActivity s = source();
		assertEquals("Tech (2/3)", title(s));

		// Delta is written straight to the database; the list shows it only after the broadcast
		// for this feed reloads it, giving 3 unread of 4.
		add("Delta", 0, false, false, null);
		app.sendBroadcast(new Intent(app.uiBroadcastAction).putExtra("feedid", feed.getFeedId().longValue()));
		idle();
		assertEquals("Tech (3/4)", title(s));

		// A query matching nothing shows the empty view with the no_items text.
		BaseFeedItemActivity empty = start(SearchActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "nothing"));
		assertEquals(View.VISIBLE, empty.emptyView.getVisibility());
		assertEquals(app.getString(R.string.no_items), empty.emptyView.getText().toString());
	}

	@Test
	public void modeButtonSwitchesListAndGrid() {
		BaseFeedItemActivity a = start(AllActivity.class, null);
		// Each click flips the saved display mode and swaps which view is visible; switching back
		// restores the activity's own adapter on the list.
		a.findViewById(R.id.title_button_mode).performClick();
		idle();
		assertEquals(DisplayMode.Grid, app.settings.getDisplayMode());
		assertEquals(View.VISIBLE, a.gridView.getVisibility());
		assertEquals(View.GONE, a.listView.getVisibility());
		assertEquals(3, a.gridView.getAdapter().getCount());
		a.findViewById(R.id.title_button_mode).performClick();
		idle();
		assertEquals(DisplayMode.List, app.settings.getDisplayMode());
		assertEquals(View.VISIBLE, a.listView.getVisibility());
		assertSame(a.adapter, a.listView.getAdapter());
	}

	@Test
	public void gridChosenOnOneListShowsOnTheOtherWhenItIsShownAgain() {
		// Latest is only paused, All is destroyed, and Unread switches to grid; on resume Latest
		// must show the grid and a button icon for going back to list.
		ActivityController<LatestActivity> latest = Robolectric.buildActivity(LatestActivity.class).setup();
		idle();
		latest.pause();
		ActivityController<AllActivity> closed = Robolectric.buildActivity(AllActivity.class).setup();
		idle();
		closed.pause().stop().destroy();
		Object closedAdapter = ((BaseFeedItemActivity) closed.get()).adapter;
		start(UnreadActivity.class, null).findViewById(R.id.title_button_mode).performClick();
		idle();
		latest.resume();
		idle();
		BaseFeedItemActivity a = latest.get();
		assertEquals(View.VISIBLE, a.gridView.getVisibility());
		assertEquals(3, a.gridView.getAdapter().getCount());
		assertEquals(R.drawable.ic_bar_list, shadowOf(((ImageView) a.findViewById(R.id.title_button_mode))
				.getDrawable()).getCreatedFromResId());
		// A closed list is no longer told.
		assertSame(closedAdapter, ((BaseFeedItemActivity) closed.get()).adapter);
	}

	@Test
	public void tapOpensDetailAndPodcastButtonOpensPlaylist() {
		BaseFeedItemActivity a = start(AllActivity.class, null);
		// Position 1 is Beta; the detail intent carries that item's id under "feeditemid".
		a.listView.performItemClick(null, 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FeedItemDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(((FeedItem) a.adapter.getItem(1)).getFeedItemId().longValue(), next.getLongExtra("feeditemid", -1));
		a.findViewById(R.id.title_button_podcast).performClick();
		assertEquals(PlayListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void contextMenuShowsValidEntriesAndTogglesDownloads() throws Exception {
		BaseFeedItemActivity a = source();
		// Gamma has no enclosure, so no podcast download entry; its article is not downloaded, so
		// only the download entry shows.
		Menu gamma = contextMenu(a, 0);
		assertNull(gamma.findItem(R.id.feeditem_context_menu_download_podcast));
		assertNotNull(gamma.findItem(R.id.feeditem_context_menu_download_article));
		assertNull(gamma.findItem(R.id.feeditem_context_menu_undownload_article));
		Menu beta = contextMenu(a, 1);
		assertNotNull(beta.findItem(R.id.feeditem_context_menu_download_podcast));
		assertNull(beta.findItem(R.id.feeditem_context_menu_undownload_podcast));
		assertNull(beta.findItem(R.id.feeditem_context_menu_redownload_podcast));

		// Each podcast action writes the enclosure status and rebuilds the menu: pending offers
		// undownload, and undownload resets to None.
		select(a, R.id.feeditem_context_menu_download_podcast, 1);
		assertEquals(EnclosureStatusEnum.DownloadPending, db("Beta").getEnclosureStatus());
		assertNotNull(contextMenu(a, 1).findItem(R.id.feeditem_context_menu_undownload_podcast));
		select(a, R.id.feeditem_context_menu_undownload_podcast, 1);
		assertEquals(EnclosureStatusEnum.None, db("Beta").getEnclosureStatus());
		((FeedItem) a.adapter.getItem(1)).setEnclosureStatus(EnclosureStatusEnum.DownloadCompleted);
		Menu done = contextMenu(a, 1);
		assertNull(done.findItem(R.id.feeditem_context_menu_download_podcast));
		assertNotNull(done.findItem(R.id.feeditem_context_menu_redownload_podcast));
		select(a, R.id.feeditem_context_menu_redownload_podcast, 1);
		assertEquals(EnclosureStatusEnum.DownloadPending, db("Beta").getEnclosureStatus());

		select(a, R.id.feeditem_context_menu_download_article, 0);
		assertEquals(ArticleStatusEnum.DownloadPending, db("Gamma").getArticleStatus());
		assertNotNull(contextMenu(a, 0).findItem(R.id.feeditem_context_menu_undownload_article));
		select(a, R.id.feeditem_context_menu_undownload_article, 0);
		assertEquals(ArticleStatusEnum.None, db("Gamma").getArticleStatus());

		// Alpha's row goes while its menu is open: the list reloads after Alpha is deleted.
		contextMenu(a, 2);
		FeedItem alpha = db("Alpha");
		alpha.setIsDeleted(true);
		dao.update(alpha);
		app.sendBroadcast(new Intent(app.uiBroadcastAction).putExtra("feedid", feed.getFeedId().longValue()));
		idle();
		assertEquals(2, a.adapter.getCount());
		// After the reload only two rows remain, so position 2 no longer exists; both selections
		// must be ignored without showing progress.
		select(a, R.id.feeditem_context_menu_download_article, 2);
		select(a, R.id.feeditem_context_menu_download_podcast, 2);
		assertEquals(View.GONE, a.findViewById(R.id.title_progress).getVisibility());
	}

	@Test
	public void contextMenuStarsReadsAndDeletes() throws Exception {
		// Mark-read-on-star is on; Alpha was created read, and the asserts record the flags after
		// starring it.
		prefs.edit().putBoolean(AppSettings.KEY_MARK_READ_ON_STAR, true).commit();
		BaseFeedItemActivity a = source();
		select(a, R.id.feeditem_context_menu_toggle_star, 2);
		assertTrue(db("Alpha").getIsStar());
		assertFalse(db("Alpha").getIsRead());
		select(a, R.id.feeditem_context_menu_toggle_read, 2);
		assertTrue(db("Alpha").getIsRead());
		// Until-here at position 0 marks only Gamma, the newest; to-bottom at position 1 marks
		// Beta and everything below, leaving 0 unread of 3.
		select(a, R.id.feeditem_context_menu_mark_readuntilhere, 0);
		assertTrue(db("Gamma").getIsRead());
		assertFalse(db("Beta").getIsRead());
		select(a, R.id.feeditem_context_menu_mark_readtobottom, 1);
		assertTrue(db("Beta").getIsRead());
		assertEquals("Tech (0/3)", title(a));
		// Deleting Beta removes it from the total: "Tech (0/2)".
		select(a, R.id.feeditem_context_menu_delete, 1);
		assertTrue(db("Beta").getIsDeleted());
		assertEquals("Tech (0/2)", title(a));
	}

	@Test
	public void swipesRunTheConfiguredActions() throws Exception {
		// A left swipe toggles the star and a right swipe deletes, as set in the preferences read
		// when the list starts.
		prefs.edit().putString(AppSettings.KEY_LEFT_SWIPE, "ToggleStar")
				.putString(AppSettings.KEY_RIGHT_SWIPE, "Delete").commit();
		BaseFeedItemActivity a = source();
		View row0 = a.listView.getChildAt(0);
		View row1 = a.listView.getChildAt(1);
		// The gesture runs at the middle height of a row so it applies to that row: leftward on
		// Gamma unstars it, rightward on Beta deletes it.
		fling(a.listView, 300, 20, row0.getTop() + row0.getHeight() / 2f);
		assertFalse(db("Gamma").getIsStar());
		fling(a.listView, 20, 300, row1.getTop() + row1.getHeight() / 2f);
		assertTrue(db("Beta").getIsDeleted());
	}

	@Test
	public void optionsUpdateStopAndShowHideRead() throws Exception {
		BaseFeedItemActivity all = start(AllActivity.class, null);
		// Undelete all stays hidden while this list has no deleted items; it appears on the source
		// list once Alpha is deleted.
		assertFalse(options(all).findItem(R.id.feeditem_option_menu_undeleteall).isVisible());
		// A running update count above zero swaps the update entry for stop; the count is lowered
		// again before a new update is started.
		app.runningUpdates.incrementAndGet();
		Menu running = options(all);
		assertFalse(running.findItem(R.id.feeditem_option_menu_update).isVisible());
		assertTrue(running.findItem(R.id.feeditem_option_menu_stop_update).isVisible());
		option(all, R.id.feeditem_option_menu_stop_update);
		assertEquals(app.getString(R.string.request_stop_update), ShadowToast.getTextOfLatestToast());
		app.runningUpdates.decrementAndGet();
		option(all, R.id.feeditem_option_menu_update);
		assertEquals(app.getString(R.string.update_started), ShadowToast.getTextOfLatestToast());

		// Hiding read items drops Alpha, 3 to 2; showing them again restores 3.
		option(all, R.id.feeditem_option_menu_hide_read);
		assertTrue(app.settings.isHideRead());
		assertEquals(2, all.adapter.getCount());
		assertTrue(options(all).findItem(R.id.feeditem_option_menu_show_read).isVisible());
		option(all, R.id.feeditem_option_menu_show_read);
		assertEquals(3, all.adapter.getCount());
	}

	@Test
	public void markAllReadAsksFirstWhenConfirmationsAreOn() throws Exception {
		prefs.edit().putBoolean(AppSettings.KEY_CONFIRM_ACTIONS, true).commit();
		BaseFeedItemActivity a = start(UnreadActivity.class, null);
		// With confirmations on, the option opens a dialog: the negative button changes nothing,
		// the positive one marks both unread items, leaving the Unread list empty.
		option(a, R.id.feeditem_option_menu_mark_all_read);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(db("Beta").getIsRead());
		option(a, R.id.feeditem_option_menu_mark_all_read);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(db("Beta").getIsRead() && db("Gamma").getIsRead());
		assertEquals(View.VISIBLE, a.emptyView.getVisibility());
	}

	@Test
	public void deleteAllDeleteReadAndUndeleteAll() throws Exception {
		BaseFeedItemActivity all = start(AllActivity.class, null);
		// Only Alpha is read, so only it is deleted and All drops to 2.
		option(all, R.id.feeditem_option_menu_deleteallread);
		assertTrue(db("Alpha").getIsDeleted());
		assertFalse(db("Beta").getIsDeleted());
		assertEquals(2, all.adapter.getCount());

		BaseFeedItemActivity a = source();
		assertTrue(options(a).findItem(R.id.feeditem_option_menu_undeleteall).isVisible());
		// Undelete all removes the deleted row itself, so Alpha is no longer in the table, and a
		// hint toast is shown.
		option(a, R.id.feeditem_option_menu_undeleteall);
		assertEquals(app.getString(R.string.undelete_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(dao.queryForEq("Guid", "Alpha").isEmpty());

		// Deleting all marks every item of the feed deleted and closes the list.
		option(a, R.id.feeditem_option_menu_delete_all);
		assertTrue(db("Beta").getIsDeleted() && db("Gamma").getIsDeleted());
		assertTrue(a.isFinishing());
	}

	@Test
	public void fullscreenFromMenuAndByDoubleTapOnTitle() {
		BaseFeedItemActivity a = start(AllActivity.class, null);
		option(a, R.id.feeditem_option_menu_fullscreen_on);
		assertTrue(app.settings.isFullscreen());
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(options(a).findItem(R.id.feeditem_option_menu_fullscreen_off).isVisible());

		View bar = a.findViewById(R.id.title_bar);
		// Two 20 ms taps starting 120 ms apart on the title bar act as a double tap, which turns
		// fullscreen off and clears the window flag.
		long t = SystemClock.uptimeMillis();
		touch(bar, t, MotionEvent.ACTION_DOWN, 10, 10);
		touch(bar, t + 20, MotionEvent.ACTION_UP, 10, 10);
		touch(bar, t + 120, MotionEvent.ACTION_DOWN, 10, 10);
		touch(bar, t + 140, MotionEvent.ACTION_UP, 10, 10);
		assertFalse(app.settings.isFullscreen());
		assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// With feedItemActivityType set to 3, the fullscreen entry is no longer offered.
		app.feedItemActivityType = 3;
		assertFalse(options(a).findItem(R.id.feeditem_option_menu_fullscreen_on).isVisible());
	}

	@Test
	public void searchListsMatchesSavesTheQueryAndMarksOnlyThemRead() throws Exception {
		// "amm" matches only Gamma; the title shows the query with unread and total counts.
		BaseFeedItemActivity a = start(SearchActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "amm"));
		assertEquals(1, a.adapter.getCount());
		assertEquals("Gamma", ((FeedItem) a.adapter.getItem(0)).getTitle());
		assertEquals("amm (1/1)", title(a));
		// The search is also saved as a suggestion, readable through the provider's "suggestions"
		// path.
		Cursor c = app.getContentResolver().query(
				Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/suggestions"), null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("amm", c.getString(c.getColumnIndex("query")));
		c.close();
		// In a search list, mark all read covers only the matches, so Beta stays unread.
		option(a, R.id.feeditem_option_menu_mark_all_read);
		assertTrue(db("Gamma").getIsRead() && !db("Beta").getIsRead());
	}
}
