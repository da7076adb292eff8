/*
 * Checks the feed list screen that SourceActivity shows, in a flat mode (feedList with
 * feedAdapter) and a grouped mode (categoryList with categoryAdapter), picked by a preference
 * before each start. Helpers write default shared preferences, seed categories and feeds with a
 * given order, unread count and publication date plus matching items, and read row text back
 * through adapter views as "title:unread". Changing a preference and then pausing and resuming the
 * same controller makes the activity reload, which the sort-order tests rely on. setUp turns
 * confirmations off so context actions run at once, AsyncTasks run inline, and idle() drains the
 * main looper.
 */
package com.wellaren.mobile.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.meecel.feedreader.RssDemonWhiteAd.R;
import com.wellaren.mobile.activity.SourceActivity;
import com.wellaren.mobile.activity.SourceItemActivity;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.manager.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The feed list screen (SourceActivity on BaseFeedActivity) and its actions. */
@RunWith(RobolectricTestRunner.class)
public class FeedListTest {
	private ApplicationContext app;
	private DatabaseHelper db;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		db = new DatabaseHelper(app);
		set("SETTINGS_DISPLAY_CONFIRMACTIONS", false);
	}

	/**
	 * Only Boolean and String values are handled; commit() writes synchronously, so the next start
	 * or resume reads the new value.
	 */
	private void set(String key, Object value) {
		if (value instanceof Boolean) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
		} else {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Category category(String name, int order) throws Exception {
		Category category = new Category();
		category.setName(name);
		category.setOrder(order);
		db.getCategoryDao().create(category);
		return category;
	}

	/** A feed with `unread` unread items, each with an enclosure. */
	private Feed feed(String title, long categoryId, int order, int unread, long pubDate) throws Exception {
		Feed feed = new Feed();
		feed.setTitle(title);
		feed.setCategoryId(categoryId);
		feed.setOrder(order);
		feed.setUnreadCount(unread);
		feed.setTotalCount(unread);
		feed.setPubDate(new Date(pubDate));
		db.getFeedDao().create(feed);
		for (int i = 0; i < unread; i++) {
			FeedItem item = new FeedItem();
			item.setFeed(feed);
			item.setGuid(title + i);
			item.setEnclosureLink("http://127.0.0.1/" + title + i + ".mp3");
			db.getFeedItemDao().create(item);
		}
		return feed;
	}

	/**
	 * The latest started activity's controller; each start() replaces it, and resume() and the
	 * expand test reuse it.
	 */
	private ActivityController<SourceActivity> controller;

	private BaseFeedActivity start(boolean grouped) {
		set("SETTINGS_DISPLAY_GROUPFEED", grouped);
		controller = Robolectric.buildActivity(SourceActivity.class).setup();
		idle();
		return controller.get();
	}

	private void resume() {
		// Pausing and resuming the same instance makes it reload with the current preferences
		// without building a new activity.
		controller.pause().resume();
		idle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> feedRows(BaseFeedActivity a) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < a.feedAdapter.getCount(); i++) {
			View row = a.feedAdapter.getView(i, null, a.feedList);
			rows.add(text(row, R.id.feedlist_item_title) + ":" + text(row, R.id.feedlist_item_unread));
		}
		return rows;
	}

	private static List<String> groupRows(BaseFeedActivity a) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < a.categoryAdapter.getGroupCount(); i++) {
			View row = a.categoryAdapter.getGroupView(i, false, null, a.categoryList);
			rows.add(text(row, R.id.feedlist_group_title) + ":" + text(row, R.id.feedlist_group_unread));
		}
		return rows;
	}

	private static void menu(BaseFeedActivity a, int id, final ContextMenu.ContextMenuInfo info) {
		a.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		idle();
	}

	private static ContextMenu.ContextMenuInfo row(int position) {
		return new AdapterView.AdapterContextMenuInfo(null, position, 0);
	}

	private static ContextMenu.ContextMenuInfo group(int position) {
		// Grouped context menus need a packed position; getPackedPositionForGroup packs the group
		// index.
		return new ExpandableListView.ExpandableListContextMenuInfo(null,
				ExpandableListView.getPackedPositionForGroup(position), 0);
	}

	@Test
	public void flatListShowsCountsInEverySortOrderAndHidesRead() throws Exception {
		// Each order gives another permutation of X, Y, Z.
		feed("c-X", 0, 1, 1, 2000);
		// Orders 1, 2, 3 list X, Y, Z; titles a, b, c list Z, Y, X; unread counts 1, 3, 2 and
		// dates 2000, 1000, 3000 give the other permutations. d-W has no unread items, so it stays
		// hidden while hide-read is on.
		feed("b-Y", 0, 2, 3, 1000);
		feed("a-Z", 0, 3, 2, 3000);
		feed("d-W", 0, 4, 0, 4000);
		set("SETTINGS_DISPLAY_HIDEREAD", true);
		String[][] expected = {{"ORDER", "c-X:1", "b-Y:3", "a-Z:2"}, {"TITLE", "a-Z:2", "b-Y:3", "c-X:1"},
				{"UNREAD_ASC", "c-X:1", "a-Z:2", "b-Y:3"}, {"UNREAD_DESC", "b-Y:3", "a-Z:2", "c-X:1"},
				{"PUBDATE_ASC", "b-Y:3", "c-X:1", "a-Z:2"}, {"PUBDATE_DESC", "a-Z:2", "c-X:1", "b-Y:3"}};
		BaseFeedActivity a = start(false);
		for (String[] order : expected) {
			set("SETTINGS_DISPLAY_FEEDSORT", order[0]);
			resume();
			assertEquals(order[0], Arrays.asList(order).subList(1, 4), feedRows(a));
		}
		assertEquals(View.VISIBLE, a.feedList.getVisibility());
		assertEquals(View.GONE, a.categoryList.getVisibility());
		set("SETTINGS_DISPLAY_HIDEREAD", false);
		resume();
		// With hide-read off, d-W returns and all four feeds are listed.
		assertEquals(4, a.feedAdapter.getCount());
	}

	@Test
	public void groupedListShowsCategoriesInEverySortOrderAndDropsEmptiedOnes() throws Exception {
		Category first = category("A", 2);
		Category second = category("Z", 1);
		feed("f1", first.getCategoryId(), 1, 3, 1000);
		feed("f3", second.getCategoryId(), 1, 4, 1000);
		feed("f2", 0, 1, 0, 1000);
		// Uncategorized is the group for category id 0 and holds f2 with 0 unread; under ORDER it
		// comes first, then Z (order 1), then A (order 2).
		String[][] expected = {{"ORDER", "Uncategorized:0", "Z:4", "A:3"}, {"NAME", "A:3", "Uncategorized:0", "Z:4"},
				{"UNREAD_ASC", "Uncategorized:0", "A:3", "Z:4"}, {"UNREAD_DESC", "Z:4", "A:3", "Uncategorized:0"}};
		BaseFeedActivity a = start(true);
		for (String[] order : expected) {
			set("SETTINGS_DISPLAY_CATEGORYSORT", order[0]);
			resume();
			assertEquals(order[0], Arrays.asList(order).subList(1, 4), groupRows(a));
		}
		// After the last order, UNREAD_DESC, group 1 is A, whose first child is f1 with 3 unread.
		View child = a.categoryAdapter.getChildView(1, 0, true, null, a.categoryList);
		assertEquals("f1:3", text(child, R.id.feedlist_item_title) + ":" + text(child, R.id.feedlist_item_unread));
		assertEquals(View.VISIBLE, a.categoryList.getVisibility());
		assertEquals(View.GONE, a.feedList.getVisibility());
		set("SETTINGS_DISPLAY_HIDEREAD", true);
		resume();
		// Hide-read drops Uncategorized because its only feed has no unread items.
		assertEquals(Arrays.asList("Z:4", "A:3"), groupRows(a));
	}

	@Test
	public void specialFeedsStayHiddenWithoutLicence() throws Exception {
		feed("f", 0, 1, 1, 1000);
		BaseFeedActivity flat = start(false);
		assertEquals(1, flat.feedAdapter.getCount());
		BaseFeedActivity grouped = start(true);
		// The flat list holds only the stored feed, and grouped mode has no category with id -1.
		assertNull(BaseFeedActivity.findCategory(grouped.categories, -1L));
	}

	@Test
	public void emptyTextShowsWithNoFeeds() {
		for (boolean grouped : new boolean[] {false, true}) {
			BaseFeedActivity a = start(grouped);
			// Both modes show the no-items text and hide both lists.
			assertEquals(View.VISIBLE, a.emptyText.getVisibility());
			assertEquals(app.getString(R.string.no_items), a.emptyText.getText().toString());
			assertEquals(View.GONE, a.feedList.getVisibility());
			assertEquals(View.GONE, a.categoryList.getVisibility());
		}
	}

	@Test
	public void tappingFeedOrCategoryOpensItsItems() throws Exception {
		Category category = category("C", 1);
		Feed feed = feed("f", category.getCategoryId(), 1, 1, 1000);
		BaseFeedActivity a = start(false);
		a.feedList.performItemClick(null, 0, 0);
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SourceItemActivity.class.getName(), intent.getComponent().getClassName());
		// -9 is only a fallback, so a missing extra fails the assertion instead of matching an id.
		assertEquals(feed.getFeedId().longValue(), intent.getLongExtra("feedid", -9));

		// Groups: Uncategorized (no feeds), C; a tap on C opens its items, a tap on its feed the feed's.
		a = start(true);
		a.categoryList.performItemClick(null, 1, 0);
		assertEquals(category.getCategoryId().longValue(),
				shadowOf(a).getNextStartedActivityForResult().intent.getLongExtra("category_id", -9));
		a.categoryList.expandGroup(1);
		// With C expanded the flat positions are Uncategorized 0, C 1 and f 2, so position 2 opens
		// f's items.
		a.categoryList.performItemClick(null, 2, 0);
		assertEquals(feed.getFeedId().longValue(),
				shadowOf(a).getNextStartedActivityForResult().intent.getLongExtra("feedid", -9));
	}

	@Test
	public void expandingAndCollapsingIsRemembered() throws Exception {
		Category category = category("C", 1);
		feed("f", category.getCategoryId(), 1, 1, 1000);
		BaseFeedActivity a = start(true);
		// The group index is looked up through findCategory instead of being assumed.
		int position = a.categories.indexOf(BaseFeedActivity.findCategory(a.categories, category.getCategoryId()));
		assertFalse(a.categoryList.isGroupExpanded(position));
		a.categoryAdapter.getGroupView(position, false, null, a.categoryList)
				.findViewById(R.id.feedlist_group_expand).performClick();
		// The expand button stores IsExpand on the category, and a fresh start opens the group
		// expanded.
		assertTrue(db.getCategoryDao().queryForId(category.getCategoryId()).getIsExpand());
		assertTrue(start(true).categoryList.isGroupExpanded(position));

		// start() replaced the controller, so this is the newest activity; collapsing there clears
		// the stored flag.
		a = controller.get();
		a.categoryAdapter.getGroupView(position, true, null, a.categoryList)
				.findViewById(R.id.feedlist_group_expand).performClick();
		assertFalse(db.getCategoryDao().queryForId(category.getCategoryId()).getIsExpand());
		assertFalse(start(true).categoryList.isGroupExpanded(position));
	}

	private int unreadItems() throws Exception {
		return (int) db.getFeedItemDao().queryBuilder().where().eq("IsRead", false).countOf();
	}

	private FeedItem firstItem(Feed feed) throws Exception {
		return db.getFeedItemDao().queryBuilder().where().eq("FeedId", feed.getFeedId()).queryForFirst();
	}

	@Test
	public void feedActionsChangeTheFeedAndReload() throws Exception {
		Feed feed = feed("f", 0, 1, 2, 1000);
		Feed other = feed("g", 0, 2, 1, 1000);
		BaseFeedActivity a = start(false);
		// f has 2 unread items and g 1, so 3 in all; row 0 is f for the download and undownload
		// actions.
		menu(a, R.id.feed_context_menu_download_article, row(0));
		assertEquals(FeedItem.ArticleStatusEnum.DownloadPending, firstItem(feed).getArticleStatus());
		menu(a, R.id.feed_context_menu_download_podcast, row(0));
		assertEquals(FeedItem.EnclosureStatusEnum.DownloadPending, firstItem(feed).getEnclosureStatus());
		menu(a, R.id.feed_context_menu_undownload_podcast, row(0));
		assertEquals(FeedItem.EnclosureStatusEnum.None, firstItem(feed).getEnclosureStatus());

		// With confirmations on, mark read waits for the dialog's OK.
		set("SETTINGS_DISPLAY_CONFIRMACTIONS", true);
		menu(a, R.id.feed_context_menu_mark_read, row(0));
		// With confirmations on, nothing is marked read until the dialog's OK is pressed;
		// afterwards only g's item is unread and f shows 0.
		assertEquals(3, unreadItems());
		(ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, unreadItems());
		assertEquals(0, db.getFeedDao().queryForId(feed.getFeedId()).getUnreadCount());
		assertEquals(Arrays.asList("f:0", "g:1"), feedRows(a));

		set("SETTINGS_DISPLAY_CONFIRMACTIONS", false);
		// With confirmations off, delete removes f at once and the list reloads to g alone.
		menu(a, R.id.feed_context_menu_delete, row(0));
		assertNull(db.getFeedDao().queryForId(feed.getFeedId()));
		assertEquals(Arrays.asList("g:1"), feedRows(a));

		a.onOptionsItemSelected(new RoboMenuItem(R.id.feed_option_menu_mark_all_read));
		idle();
		assertEquals(0, unreadItems());
		assertEquals(Arrays.asList("g:0"), feedRows(a));
	}

	@Test
	public void categoryActionsChangeTheCategoryAndReload() throws Exception {
		Category category = category("C", 1);
		Feed feed = feed("f", category.getCategoryId(), 1, 2, 1000);
		feed("g", 0, 1, 1, 1000);
		BaseFeedActivity a = start(true);
		// Order: Uncategorized (0), C (1).
		menu(a, R.id.feed_context_menu_download_article, group(1));
		assertEquals(FeedItem.ArticleStatusEnum.DownloadPending, firstItem(feed).getArticleStatus());
		menu(a, R.id.feed_context_menu_download_podcast, group(1));
		assertEquals(FeedItem.EnclosureStatusEnum.DownloadPending, firstItem(feed).getEnclosureStatus());
		menu(a, R.id.feed_context_menu_mark_read, group(1));
		assertEquals(1, unreadItems());
		assertEquals(Arrays.asList("Uncategorized:1", "C:0"), groupRows(a));

		// The rename dialog's view is its EditText; OK stores the new name and the group reloads
		// under it.
		menu(a, R.id.feed_context_menu_rename, group(1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Renamed");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Renamed", db.getCategoryDao().queryForId(category.getCategoryId()).getName());
		assertEquals(Arrays.asList("Uncategorized:1", "Renamed:0"), groupRows(a));

		// The default category is refused; another one goes and its feeds move to the default.
		menu(a, R.id.feed_context_menu_delete, group(0));
		assertEquals(2, db.getCategoryDao().countOf());
		menu(a, R.id.feed_context_menu_delete, group(1));
		assertNull(db.getCategoryDao().queryForId(category.getCategoryId()));
		assertEquals(0, db.getFeedDao().queryForId(feed.getFeedId()).getCategoryId());
		assertEquals(Arrays.asList("Uncategorized:1"), groupRows(a));
	}
}
