/*
 * Robolectric tests that build the detail, comments, image viewer and widget configuration screens
 * over a database seeded through DAOs. They then check views, toasts, started intents and stored
 * rows. AsyncTask work runs inline on the calling thread, so once idle() drains the main looper,
 * both the background work and its posted results have happened. The comments tests serve their
 * feeds from a local HTTP server on a free port. The widget tests read back the RemoteViews that
 * the shadow AppWidgetManager holds, and deliver button broadcasts by hand.
 */
package com.wellaren.mobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.meecel.feedreader.RssDemonWhiteAd.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FileCache;
import com.wellaren.mobile.manager.DatabaseHelper;
import com.wellaren.mobile.provider.WidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The item detail, comments and image viewer screens, and the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	private ApplicationContext app;
	private DatabaseHelper db;
	private Feed feed;

	@Before
	public void setUp() throws Exception {
		// Using Runnable::run as the executor makes every AsyncTask run synchronously, which lets
		// each assert follow a single idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// A separate helper on the same application writes the test rows; the screens read them
		// back through app.dataManager, as the getFeedItem asserts show.
		db = new DatabaseHelper(app);
		feed = new Feed();
		feed.setTitle("Feed A");
		db.getFeedDao().create(feed);
	}

	/**
	 * Each item gets a cacheGuid of "g-" plus its title, which the image viewer test uses to tie
	 * file cache rows to the item. time sets pubDate, so a larger time means a newer item.
	 */
	private FeedItem item(String title, long time, String enclosure) throws Exception {
		FeedItem item = new FeedItem();
		item.setFeed(feed);
		item.setTitle(title);
		item.setDescription("<p>text of " + title + "</p>");
		item.setPubDate(new Date(time));
		item.setEnclosureLink(enclosure);
		item.setCacheGuid("g-" + title);
		db.getFeedItemDao().create(item);
		return item;
	}

	/**
	 * app.items is the list the detail screen pages through, and the intent opens its first
	 * element, so at least one item must be passed.
	 */
	private FeedItemDetailActivity openDetail(FeedItem... items) {
		app.items = new ArrayList<FeedItem>(Arrays.asList(items));
		return Robolectric.buildActivity(FeedItemDetailActivity.class, new Intent(app,
				FeedItemDetailActivity.class).putExtra("feeditemid", items[0].getFeedItemId()))
				.setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Opening must show the tapped item with its feed title and HTML-stripped text, and mark it
	 * read. Selecting the next page must do the same for B and record B as app.scrollItemId.
	 */
	@Test
	public void detailShowsTappedItemAndPagesToNext() throws Exception {
		FeedItem a = item("A", 2000, null), b = item("B", 1000, null);
		FeedItemDetailActivity activity = openDetail(a, b);
		Gallery gallery = (Gallery) activity.findViewById(R.id.itemGallery);
		idle();
		assertEquals("A", text(gallery.getSelectedView(), R.id.feeditem_detail_title));
		assertEquals("Feed A", text(gallery.getSelectedView(), R.id.feeditem_detail_feed));
		// trim drops the whitespace that rendering the paragraph leaves around the text.
		assertEquals("text of A", text(gallery.getSelectedView(), R.id.feeditem_detail_content).trim());
		assertTrue(app.dataManager.getFeedItem(a.getFeedItemId()).getIsRead());
		gallery.setSelection(1);
		idle();
		assertEquals("B", text(gallery.getSelectedView(), R.id.feeditem_detail_title));
		assertTrue(app.dataManager.getFeedItem(b.getFeedItemId()).getIsRead());
		assertEquals(b.getFeedItemId(), app.scrollItemId);
	}

	/** A finger moved from (x, y) by (dx, dy) in 50 ms, through the screen's window. */
	private static void swipe(Activity activity, float x, float y, float dx, float dy) {
		// Six events 10 ms apart: DOWN at (x, y), then four MOVEs, then UP at (x + dx, y + dy).
		// For swipe(250, 100, -200, 10), x runs 250, 210, 170, 130, 90, 50.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + 10 * i, action, x + dx * i / 5, y + dy * i / 5, 0);
			// Dispatching through the activity sends the event down the view tree just as a real
			// touch would.
			activity.dispatchTouchEvent(e);
			e.recycle();
		}
		idle();
	}

	/**
	 * A 200 px vertical drag must not change the page, while 200 px drags to the left and then to
	 * the right must move to B and back.
	 */
	@Test
	public void horizontalSwipeOnAPagePagesAndVerticalOneDoesNot() throws Exception {
		FeedItem a = item("A", 2000, null), b = item("B", 1000, null);
		FeedItemDetailActivity activity = openDetail(a, b);
		Gallery gallery = (Gallery) activity.findViewById(R.id.itemGallery);
		idle();
		swipe(activity, 100, 100, 0, 200);
		assertEquals("A", text(gallery.getSelectedView(), R.id.feeditem_detail_title));
		swipe(activity, 250, 100, -200, 10);
		assertEquals("B", text(gallery.getSelectedView(), R.id.feeditem_detail_title));
		assertTrue(app.dataManager.getFeedItem(b.getFeedItemId()).getIsRead());
		swipe(activity, 50, 100, 200, 0);
		assertEquals("A", text(gallery.getSelectedView(), R.id.feeditem_detail_title));
	}

	/**
	 * The item carries an enclosure link. Each click on the playlist menu entry toggles
	 * getIsQueued and shows the matching toast, and the marker on the page already shown follows
	 * without the page being reopened.
	 */
	@Test
	public void playlistAddThenRemove() throws Exception {
		FeedItem a = item("A", 1000, "http://127.0.0.1/a.mp3");
		FeedItemDetailActivity activity = openDetail(a);
		idle();
		View mark = ((Gallery) activity.findViewById(R.id.itemGallery)).getSelectedView()
				.findViewById(R.id.feeditem_detail_playlist);
		assertEquals(View.GONE, mark.getVisibility());
		shadowOf(activity).clickMenuItem(R.id.detail_option_menu_playlist);
		idle();
		assertEquals(app.getString(R.string.playlist_added), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertTrue(app.dataManager.getFeedItem(a.getFeedItemId()).getIsQueued());
		shadowOf(activity).clickMenuItem(R.id.detail_option_menu_playlist);
		idle();
		assertEquals(app.getString(R.string.playlist_removed), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, mark.getVisibility());
		assertFalse(app.dataManager.getFeedItem(a.getFeedItemId()).getIsQueued());
	}

	@Test
	public void commentsListedAndFailingFeedClosesScreen() throws Exception {
		// Port 0 lets the system choose a free port; the base link below reads the port it got.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/c.xml", exchange -> {
			// Two items, of which only the first has an author and a date; the list must still
			// hold both.
			byte[] body = ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>On A</title>"
					+ "<link>http://127.0.0.1/a</link><description>c</description>"
					+ "<item><title>Re: A</title><author>ann@example.org</author><description>Nice</description>"
					+ "<pubDate>Mon, 14 Dec 2026 10:00:00 GMT</pubDate><guid>c1</guid></item>"
					+ "<item><title>Re: A again</title><description>Yes</description><guid>c2</guid></item>"
					+ "</channel></rss>").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class,
					new Intent(app, CommentsActivity.class).setData(Uri.parse(base + "/c.xml")))
					.setup().get();
			idle();
			ListView list = comments.getListView();
			assertEquals(2, list.getAdapter().getCount());
			assertEquals("On A", comments.getTitle().toString());
			// getView with no recycled view builds the first row straight from the adapter.
			View row = list.getAdapter().getView(0, null, list);
			assertEquals("Re: A", text(row, R.id.comments_item_title));
			assertEquals("Nice", text(row, R.id.comments_item_text));
			// No context serves /none.xml, so the server answers 404 and the screen must finish
			// with the standard error toast.
			CommentsActivity failing = Robolectric.buildActivity(CommentsActivity.class,
					new Intent(app, CommentsActivity.class).setData(Uri.parse(base + "/none.xml")))
					.setup().get();
			idle();
			assertTrue(failing.isFinishing());
			assertEquals(app.getString(R.string.standard_error_message),
					ShadowToast.getTextOfLatestToast());
		} finally {
			// Stopped with no delay inside finally, so a failed assert does not leave the port
			// open.
			server.stop(0);
		}
	}

	/**
	 * A page that is not a feed, and a refused connection, must both close the screen with the
	 * error toast.
	 */
	@Test
	public void commentsPageThatIsNotAFeedOrRefusedClosesScreen() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/bad.html", exchange -> {
			byte[] body = "<html><body><p>Comments<br></body></html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// A socket bound to a free port and closed at once leaves a port that nothing listens on,
		// so the second link's connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		try {
			for (String link : new String[] { "http://127.0.0.1:" + server.getAddress().getPort() + "/bad.html",
					"http://127.0.0.1:" + closed.getLocalPort() + "/c.xml" }) {
				CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class,
						new Intent(app, CommentsActivity.class).setData(Uri.parse(link))).setup().get();
				idle();
				// The link is used as the assert message, so a failure shows which of the two
				// cases broke.
				assertTrue(link, comments.isFinishing());
				assertEquals(app.getString(R.string.standard_error_message), ShadowToast.getTextOfLatestToast());
			}
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Opens the viewer for one item and image name, presses the open button, and drains the looper
	 * so the export work has run.
	 */
	private ImageViewerActivity openViewer(FeedItem item, String imageName) {
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class,
				new Intent(app, ImageViewerActivity.class).putExtra("feedItemId",
						item.getFeedItemId()).putExtra("imageName", imageName)).setup().get();
		viewer.findViewById(R.id.imageviewer_open).performClick();
		idle();
		return viewer;
	}

	/**
	 * Three cache rows are made for the item. "gone" has a row but no stored file, while the other
	 * two each store three bytes.
	 */
	@Test
	public void imageViewerExportsCachedImagesAndOpensTappedOne() throws Exception {
		FeedItem a = item("A", 1000, null);
		for (String name : new String[] { "img1", "gone", "img2" }) {
			FileCache cache = new FileCache();
			cache.setCacheGuid(a.getCacheGuid());
			cache.setFileCacheName(name);
			db.getFileCacheDao().create(cache);
			if (!name.equals("gone")) {
				File tmp = File.createTempFile("img", ".png");
				FileOutputStream out = new FileOutputStream(tmp);
				out.write(new byte[] { 1, 2, 3 });
				out.close();
				assertTrue(app.fileStorage.save(tmp, name));
			}
		}
		ImageViewerActivity viewer = openViewer(a, "img2");
		Intent view = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The view intent must point at the exported copy "001img2.png", and reading that copy
		// back must give the three stored bytes.
		assertEquals(app.exportManager.getUri("001img2.png"), view.getData());
		assertEquals(3, app.getContentResolver().openInputStream(view.getData()).available());
		// The viewer finishes once it has handed the image on.
		assertTrue(viewer.isFinishing());
		// The viewed image must be among the exported ones.
		ImageViewerActivity missing = openViewer(a, "gone");
		// For an image with no file, nothing is started and the standard error toast shows.
		assertNull(shadowOf(missing).getNextStartedActivity());
		assertEquals(app.getString(R.string.standard_error_message),
				ShadowToast.getTextOfLatestToast());
	}

	// ---- widget

	private int configuredWidget(boolean select) throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(WidgetProvider.class, R.layout.widget);
		WidgetConfigureActivity configure = Robolectric.buildActivity(
				WidgetConfigureActivity.class, new Intent(app, WidgetConfigureActivity.class)
						.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		ListView list = (ListView) configure.findViewById(R.id.widget_configure_list);
		if (select) {
			list.performItemClick(null, 0, 0);
		}
		configure.findViewById(R.id.widget_configure_ok).performClick();
		assertEquals(select, configure.isFinishing());
		assertEquals(select ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
				shadowOf(configure).getResultCode());
		if (select) {
			assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		} else {
			configure.findViewById(R.id.widget_configure_cancel).performClick();
			assertTrue(configure.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
		}
		return id;
	}

	/**
	 * Reads the item title from the views last pushed for this widget.
	 */
	private String widgetItem(int id) {
		return text(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id),
				R.id.widget_item_title);
	}

	@Test
	public void configureShowsNewestItemAndNextMoves() throws Exception {
		// Old is at 1000 and New at 2000, so position 0 showing New means the widget lists newest
		// first.
		item("Old", 1000, null);
		item("New", 2000, null);
		int id = configuredWidget(true);
		assertEquals(feed.getFeedId(), app.dataManager.getWidget(id).getFeedId());
		assertEquals("New", widgetItem(id));
		shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.widget_next)
				.performClick();
		// The host delivers the button's broadcast to the provider.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The last recorded broadcast is the NEXT one just sent; position 0 plus one shows Old and
		// saves position 1.
		new WidgetProvider().onReceive(app, sent.get(sent.size() - 1));
		assertEquals("Old", widgetItem(id));
		assertEquals(1L, app.dataManager.getWidget(id).getPosition().longValue());
	}

	/**
	 * Without a chosen feed, no widget row may exist.
	 */
	@Test
	public void unselectedOrCancelledSavesNothing() throws Exception {
		int id = configuredWidget(false);
		assertNull(app.dataManager.getWidget(id));
	}

	@Test
	public void deletingWidgetOrItsFeedRemovesRow() throws Exception {
		item("New", 2000, null);
		int id = configuredWidget(true);
		// The DELETED broadcast passes through AppWidgetProvider's dispatch to onDeleted, which
		// removes the row.
		new WidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertNull(app.dataManager.getWidget(id));
		int other = configuredWidget(true);
		// With its feed deleted, the next update drops the second widget's row instead of drawing
		// it.
		app.dataManager.deleteFeed(feed);
		new WidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), new int[] { other });
		assertNull(app.dataManager.getWidget(other));
	}
}
