/*
 * Drives the subscription-management screens and checks what they leave in the database: the
 * stored-feed list with its check boxes, the add-by-URL and edit property screen, the feed search
 * screen and OPML import. The helpers seed feeds and categories, open the list activity, pick a
 * provider from its add dialog, and open the property activity from the intent the list started.
 * setUp makes AsyncTasks run on the calling thread, and idle() then drains the paused main looper,
 * so every assertion sees finished work. Tests that download use a FeedHost serving
 * src/test/resources/feeds and always stop it in a finally block.
 */
package com.wellaren.mobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.meecel.feedreader.RssDemonWhiteAd.R;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.manager.DatabaseHelper;
import com.wellaren.mobile.manager.FeedProviderList;
import com.wellaren.mobile.adapter.FeedSearchResultAdapter;
import com.wellaren.mobile.stub.FeedHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

/** Managing subscriptions (list, add by URL, edit, search, OPML import). */
@RunWith(RobolectricTestRunner.class)
public class ManageSourceTest {
	/**
	 * Directory the local FeedHost serves; the assertions rely on rss.xml yielding two items after
	 * an update and on atom.xml being one of the three search results.
	 */
	private static final File FEEDS = new File("src/test/resources/feeds");
	private ApplicationContext app;
	private DatabaseHelper db;

	@Before
	public void setUp() throws Exception {
		// With this executor each AsyncTask body runs right away on the caller, so the work the
		// screens start has finished before the test continues.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// Built on the same application context as the activities; tests seed and inspect tables
		// through its DAOs directly.
		db = new DatabaseHelper(app);
	}

	/**
	 * Inserts through the DAO, bypassing app.dataManager, so the feed has no category set;
	 * create() fills in the id that later queries use.
	 */
	private Feed feed(String title, String link) throws Exception {
		Feed feed = new Feed();
		feed.setTitle(title);
		feed.setLink(link);
		db.getFeedDao().create(feed);
		return feed;
	}

	/**
	 * Saved through app.dataManager so the category gets the id that chooseCategory later matches
	 * against the property screen's list.
	 */
	private Category category(String name) throws Exception {
		Category category = new Category();
		category.setName(name);
		app.dataManager.saveCategory(category);
		return category;
	}

	/**
	 * Runs every message queued on the main looper, including work that clicks and finished tasks
	 * posted there.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * setup() takes the activity through create, start and resume, so the list is filled before
	 * the test reads it.
	 */
	private ManageSourceActivity openList() {
		return Robolectric.buildActivity(ManageSourceActivity.class).setup().get();
	}

	/** Add button, then the provider's row of the choice dialog. */
	private void chooseProvider(ManageSourceActivity activity, String code) {
		// The add button opens a choice dialog whose rows follow providerList's order; the loop
		// finds the index of the row named code, e.g. if code is the third name, i ends at 2 and
		// row 2 is clicked.
		activity.findViewById(R.id.managesource_add).performClick();
		int i = 0;
		while (!code.equals(activity.providerList.getProviderName(i))) {
			i++;
		}
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		idle();
	}

	private ManageSourcePropertyActivity openProperty(Intent intent) {
		// Fails at once if the list started some other screen, then builds the property activity
		// from that same intent so any extras the list set reach it.
		assertEquals(ManageSourcePropertyActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ManageSourcePropertyActivity.class, intent).setup().get();
	}

	private static void chooseCategory(ManageSourcePropertyActivity activity, Category category) {
		Spinner spinner = (Spinner) activity.findViewById(R.id.managesource_property_category);
		// Selection is made by calling the spinner's listener with the index whose category id
		// matches, which assumes activity.categories and the spinner rows share indexes; if no id
		// matches, nothing is selected.
		for (int i = 0; i < activity.categories.size(); i++) {
			if (((Category) activity.categories.get(i)).getCategoryId().equals(category.getCategoryId())) {
				spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
			}
		}
	}

	private static void setText(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void listShowsStoredFeedsCheckedAndUncheckingDeletesFeedAndItems() throws Exception {
		// Only A owns an item, so unchecking row 0 must remove A and cascade to its item while B
		// stays.
		Feed a = feed("A", "http://127.0.0.1:9/a");
		feed("B", "http://127.0.0.1:9/b");
		FeedItem item = new FeedItem();
		item.setFeed(a);
		item.setTitle("a1");
		item.setPubDate(new Date());
		item.setCacheGuid("a1");
		db.getFeedItemDao().create(item);

		ManageSourceActivity activity = openList();
		ListView list = activity.listView;
		// The adapter returns plain title strings, and every stored feed starts out checked.
		assertEquals(2, list.getCount());
		assertEquals("A", list.getAdapter().getItem(0));
		assertTrue(list.isItemChecked(0) && list.isItemChecked(1));

		// A click toggles the row's check; the delete it triggers finishes before idle() returns.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		assertEquals(1, db.getFeedDao().countOf());
		assertEquals("B", db.getFeedDao().queryForAll().get(0).getTitle());
		assertEquals(0, db.getFeedItemDao().countOf());
	}

	@Test
	public void uncheckedFeedKeepsItsRowAndCheckingItSubscribesAgain() throws Exception {
		FeedHost host = new FeedHost(FEEDS, 0);
		try {
			feed("Garden", host.getBaseUrl() + "/rss.xml");
			ListView list = openList().listView;
			// Unsubscribing removes the feed row from the database but keeps the list row, now
			// unchecked, so it can be checked again.
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			idle();
			assertEquals(0, db.getFeedDao().countOf());
			assertEquals(1, list.getCount());
			assertFalse(list.isItemChecked(0));

			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			idle();
			assertTrue(list.isItemChecked(0));
			// The feed is read back instead of reusing the stored one, because checking the row
			// stores it afresh.
			Feed again = db.getFeedDao().queryForAll().get(0);
			// Downloads rss.xml from the local host; both of its items must end up under the
			// re-added feed's id.
			app.updateManager.updateFeed(again.getFeedId(), true);
			idle();
			assertEquals(2, db.getFeedItemDao().queryForEq("FeedId", again.getFeedId()).size());
		} finally {
			host.stop();
		}
	}

	@Test
	public void feedAddedByUrlIntoCategoryIsStoredAndFilledByTheNextUpdate() throws Exception {
		Category news = category("News");
		FeedHost host = new FeedHost(FEEDS, 0);
		try {
			String url = host.getBaseUrl() + "/rss.xml";
			ManageSourceActivity list = openList();
			// The URL provider row opens the property screen; the intent the list started is
			// handed to openProperty.
			chooseProvider(list, FeedProviderList.URL_PROVIDER);
			ManageSourcePropertyActivity property = openProperty(shadowOf(list).getNextStartedActivity());
			setText(property, R.id.managesource_property_link, url);
			chooseCategory(property, news);
			property.findViewById(R.id.managesource_property_save).performClick();
			// Save stores the feed and finishes the screen synchronously, before any idle(), so
			// the query below already finds it.
			assertTrue(property.isFinishing());

			List<Feed> stored = db.getFeedDao().queryForEq("Link", url);
			assertEquals(1, stored.size());
			// Both ids are compared as long values to check the feed went into the chosen
			// category.
			assertEquals(news.getCategoryId().longValue(), stored.get(0).getCategoryId());

			app.updateManager.updateFeed(stored.get(0).getFeedId(), true);
			idle();
			assertEquals(2, db.getFeedItemDao().queryForEq("FeedId", stored.get(0).getFeedId()).size());
		} finally {
			host.stop();
		}
	}

	@Test
	public void longPressEditsTitleAndCategoryOfTheFeed() throws Exception {
		Feed feed = feed("Old", "http://127.0.0.1:9/old");
		Category tech = category("Tech");
		ManageSourceActivity list = openList();
		// A long press on row 0 opens the property screen prefilled from that feed; saving edits
		// it in place, so the count stays 1 and the same id carries the new title and category.
		list.listView.getOnItemLongClickListener().onItemLongClick(list.listView, null, 0, 0);
		ManageSourcePropertyActivity property = openProperty(shadowOf(list).getNextStartedActivity());
		assertEquals("http://127.0.0.1:9/old",
				((EditText) property.findViewById(R.id.managesource_property_link)).getText().toString());
		setText(property, R.id.managesource_property_title, "New title");
		chooseCategory(property, tech);
		property.findViewById(R.id.managesource_property_save).performClick();

		assertEquals(1, db.getFeedDao().countOf());
		Feed saved = db.getFeedDao().queryForId(feed.getFeedId());
		assertEquals("New title", saved.getTitle());
		assertEquals(tech.getCategoryId().longValue(), saved.getCategoryId());
	}

	/** The feed finder's fixed host is reached through the proxy setting that DownloadUtils honours. */
	@Test
	public void searchListsHostResultsMarksStoredOnesAndSubscribes() throws Exception {
		FeedHost host = new FeedHost(FEEDS, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", host.getBaseUrl().replaceAll(".*:", ""));
		try {
			// Stored under the host's rss.xml link so the matching search result (the third) is
			// reported as already subscribed.
			feed("Garden", host.getBaseUrl() + "/rss.xml");
			ManageSourceSearchActivity search = Robolectric.buildActivity(ManageSourceSearchActivity.class).setup().get();
			setText(search, R.id.managesource_search_query, "about");
			search.searchButton.performClick();
			idle();

			FeedSearchResultAdapter results = search.searchResultAdapter;
			assertEquals(3, results.getCount());
			assertEquals("Kitchen Notes", results.getItem(0).title);
			assertEquals("A blog about cooking", results.getItem(0).content);
			assertFalse(results.getItem(0).subscribed);
			assertTrue(results.getItem(2).subscribed);
			// The search button is enabled again once results have arrived.
			assertTrue(search.searchButton.isEnabled());

			CheckBox check = (CheckBox) results.getView(0, null, search.resultListView)
					.findViewById(R.id.managesource_search_item_check);
			// Ticking the first result subscribes it; its link is the host's atom.xml, bringing
			// the stored feeds to two.
			check.performClick();
			idle();
			assertEquals(1, db.getFeedDao().queryForEq("Link", host.getBaseUrl() + "/atom.xml").size());
			assertEquals(2, db.getFeedDao().countOf());
		} finally {
			// The properties are global to the JVM, so they are cleared even when an assertion
			// fails, keeping later tests off the proxy.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			host.stop();
		}
	}

	/** Writes the OPML text to a file and imports it through the list's OPML dialog. */
	private ManageSourceActivity importOpml(String opml) throws Exception {
		// Temporary file whose path goes into the OPML dialog's location field; it is deleted only
		// after idle(), once the import has read it.
		File file = File.createTempFile("subs", ".opml");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(opml.getBytes("UTF-8"));
		}
		ManageSourceActivity list = openList();
		chooseProvider(list, FeedProviderList.OPML_PROVIDER);
		list.opmlLocationText.setText(file.getPath());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		file.delete();
		return list;
	}

	@Test
	public void opmlFileWithNestedOutlinesSubscribesEachFeedOnce() throws Exception {
		// Folder and Sub carry no feed link and are only walked into; both xmlUrl and url count as
		// links; the repeated link for A is stored once, giving a, b, c and d.
		ManageSourceActivity list = importOpml("<?xml version=\"1.0\"?><opml version=\"1.0\"><head><title>Mine</title></head><body>"
				+ "<outline text=\"Folder\">"
				+ "<outline text=\"A\" type=\"rss\" xmlUrl=\"http://127.0.0.1:9/a\"/>"
				+ "<outline title=\"B\" text=\"b\" xmlUrl=\"http://127.0.0.1:9/b\"/>"
				+ "<outline text=\"Sub\"><outline text=\"C\" xmlUrl=\"http://127.0.0.1:9/c\"/></outline>"
				+ "</outline>"
				+ "<outline text=\"D\" url=\"http://127.0.0.1:9/d\"/>"
				+ "<outline text=\"A again\" xmlUrl=\"http://127.0.0.1:9/a\"/>"
				+ "</body></opml>");

		// Sorting by link makes the a to d order independent of insertion order.
		List<Feed> feeds = db.getFeedDao().queryBuilder().orderBy("Link", true).query();
		assertEquals(4, feeds.size());
		String[] names = { "a", "b", "c", "d" };
		for (int i = 0; i < 4; i++) {
			assertEquals("http://127.0.0.1:9/" + names[i], feeds.get(i).getLink());
		}
		// B has title "B" and text "b"; the stored title shows title wins over text.
		assertEquals("B", feeds.get(1).getTitle());
		assertEquals(4, list.listView.getCount());
	}

	@Test
	public void opmlImportReportsTheFeedsItAdded() throws Exception {
		// A is already stored and B is listed twice, so exactly one feed is added and the toast
		// reports 1: duplicates against the database and within the file are both skipped.
		feed("A", "http://127.0.0.1:9/a");
		importOpml("<opml version=\"1.0\"><body><outline text=\"A\" xmlUrl=\"http://127.0.0.1:9/a\"/>"
				+ "<outline text=\"B\" xmlUrl=\"http://127.0.0.1:9/b\"/><outline text=\"B\" xmlUrl=\"http://127.0.0.1:9/b\"/>"
				+ "</body></opml>");
		assertEquals(app.getString(R.string.managesource_opml_imported, 1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyQueryLinkOrOpmlLocationIsRefused() throws Exception {
		ManageSourceSearchActivity search = Robolectric.buildActivity(ManageSourceSearchActivity.class).setup().get();
		// A query of only spaces counts as empty: a toast appears and no result adapter is ever
		// created.
		setText(search, R.id.managesource_search_query, "  ");
		search.searchButton.performClick();
		idle();
		assertEquals(app.getString(R.string.managesource_empty_query), ShadowToast.getTextOfLatestToast());
		assertNull(search.searchResultAdapter);

		// An intent without extras opens the screen for a new feed; saving without a link is
		// refused and the screen stays open.
		ManageSourcePropertyActivity property = openProperty(new Intent(app, ManageSourcePropertyActivity.class));
		setText(property, R.id.managesource_property_title, "No link");
		property.findViewById(R.id.managesource_property_save).performClick();
		assertEquals(app.getString(R.string.managesource_empty_link), ShadowToast.getTextOfLatestToast());
		assertFalse(property.isFinishing());

		ManageSourceActivity list = openList();
		chooseProvider(list, FeedProviderList.OPML_PROVIDER);
		// Pressing OK with the location field untouched is refused and nothing is imported.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(app.getString(R.string.managesource_empty_location), ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.getFeedDao().countOf());
	}
}
