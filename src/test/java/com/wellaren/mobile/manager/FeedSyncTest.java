package com.wellaren.mobile.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.meecel.feedreader.RssDemonWhiteAd.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.mobile.activity.AllActivity;
import com.wellaren.mobile.activity.ManageSourcePropertyActivity;
import com.wellaren.mobile.activity.PlayListActivity;
import com.wellaren.mobile.context.AppSettings;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.Feed.FeedTypeEnum;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.ArticleStatusEnum;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.data.FileCache;
import com.wellaren.mobile.data.FileCache.DownloadStatusEnum;
import com.wellaren.mobile.stub.FeedHost;
import com.wellaren.mobile.util.UrlUtils;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Updating feeds from the feed host in stubs/, served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FeedSyncTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private FeedHost host;
	private HttpServer probe;
	private ApplicationContext app;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (File file : new File("src/test/resources/feeds").listFiles()) {
			Files.copy(file.toPath(), new File(folder.getRoot(), file.getName()).toPath());
		}
		host = new FeedHost(folder.getRoot(), 0);
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		host.stop();
		if (probe != null) {
			probe.stop(0);
		}
	}

	private Feed addFeed(String link) throws Exception {
		Feed feed = new Feed();
		feed.setLink(link.startsWith("http") ? link : host.getBaseUrl() + "/" + link);
		app.dataManager.saveFeed(feed);
		return feed;
	}

	private void update() {
		app.updateManager.updateAll(false, false, true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<FeedItem> items() throws Exception {
		return app.dataManager.databaseHelper.getFeedItemDao().queryForAll();
	}

	private FeedItem item(String title) throws Exception {
		return app.dataManager.databaseHelper.getFeedItemDao().queryForEq("Title", title).get(0);
	}

	/** Changes the served file without changing its items, so it is parsed again. */
	private void touch(String name) throws Exception {
		FileWriter writer = new FileWriter(new File(folder.getRoot(), name), true);
		writer.write("<!-- changed -->\n");
		writer.close();
	}

	/** Puts the device on Wi-Fi; Robolectric's default network is a metered mobile one. */
	private void wifi() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Saves the served file on the add-feed screen with no title and the format at that spinner row. */
	private String addOnScreen(String name, int format) {
		ManageSourcePropertyActivity screen = Robolectric.buildActivity(ManageSourcePropertyActivity.class).setup().get();
		String link = host.getBaseUrl() + "/" + name;
		((EditText) screen.findViewById(R.id.managesource_property_link)).setText(link);
		Spinner source = screen.findViewById(R.id.managesource_property_source);
		source.getOnItemSelectedListener().onItemSelected(source, null, format, format);
		screen.findViewById(R.id.managesource_property_save).performClick();
		return link;
	}

	/** A feed link whose request runs the action, then redirects to rss.xml. */
	private String probe(Runnable action) throws Exception {
		probe = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		probe.createContext("/", exchange -> {
			action.run();
			exchange.getResponseHeaders().set("Location", host.getBaseUrl() + "/rss.xml");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		probe.start();
		return "http://127.0.0.1:" + probe.getAddress().getPort() + "/feed";
	}

	@Test
	public void updateFromMenuStoresRssAtomAndRdfItemsAndListShowsThem() throws Exception {
		addFeed("rss.xml");
		addFeed("atom.xml");
		addFeed("rdf.xml");
		AllActivity activity = Robolectric.buildActivity(AllActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.feeditem_option_menu_update);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(4, ((ListView) activity.findViewById(R.id.feeditem_list)).getAdapter().getCount());
		List<FeedTypeEnum> types = new ArrayList<FeedTypeEnum>();
		for (Feed feed : app.dataManager.getFeeds()) {
			types.add(feed.getFeedType());
		}
		assertEquals(List.of(FeedTypeEnum.RSS, FeedTypeEnum.ATOM, FeedTypeEnum.RDF), types);
		assertEquals("Kitchen Notes", app.dataManager.getFeeds().get(1).getTitle());
		FeedItem tomatoes = item("Tomatoes");
		assertEquals(host.getBaseUrl() + "/episode.mp3", tomatoes.getEnclosureLink());
		assertEquals("audio/mpeg", tomatoes.getEnclosureType());
		assertEquals(Integer.valueOf(9), tomatoes.getEnclosureLength());
		assertEquals("Growing tomatoes", tomatoes.getSnippet());
		assertEquals(host.getBaseUrl() + "/atom.xml", tomatoes.getCommentsLink());
		assertNull(item("Roses").getEnclosureLink());
		assertEquals(1704267000000L, item("Bread").getPubDate().getTime());
		assertEquals("bob", item("Bread").getAuthor());
		assertEquals(1704351600000L, item("Bike lanes").getPubDate().getTime());
	}

	@Test
	public void secondUpdateStoresNothingNew() throws Exception {
		Feed feed = addFeed("rss.xml");
		update();
		String hash = app.dataManager.getFeed(feed.getFeedId()).getStreamHash();
		update();
		assertEquals(2, items().size());
		assertEquals(0, app.updateManager.failedCount.get());
		touch("rss.xml");
		update();
		assertEquals(2, items().size());
		assertNotEquals(hash, app.dataManager.getFeed(feed.getFeedId()).getStreamHash());
	}

	@Test
	public void deletedItemsStayDeletedUntilUndelete() throws Exception {
		Feed feed = addFeed("rss.xml");
		update();
		app.dataManager.deleteFeedItem(item("Roses"));
		touch("rss.xml");
		update();
		assertEquals(2, items().size());
		assertEquals(1, app.dataManager.getFeed(feed.getFeedId()).getTotalCount());

		app.dataManager.undeleteItems(feed.getFeedId());
		update();
		assertEquals(2, items().size());
		assertFalse(item("Roses").getIsDeleted());
		assertEquals(2, app.dataManager.getFeed(feed.getFeedId()).getTotalCount());
	}

	@Test
	public void imagesAndThumbnailsAreCachedAndShown() throws Exception {
		addFeed("rss.xml");
		AllActivity activity = Robolectric.buildActivity(AllActivity.class).setup().get();
		update();

		String thumb = UrlUtils.toCacheName(host.getBaseUrl() + "/thumb.png");
		assertEquals(thumb, item("Tomatoes").getThumbnail());
		assertTrue(app.fileStorage.exists(thumb));
		assertTrue(app.fileStorage.exists(UrlUtils.toCacheName(host.getBaseUrl() + "/image.png")));
		for (FileCache fileCache : app.dataManager.databaseHelper.getFileCacheDao().queryForAll()) {
			assertEquals(DownloadStatusEnum.Success, fileCache.getDownloadStatus());
		}
		ListView list = activity.findViewById(R.id.feeditem_list);
		int row = ((FeedItem) list.getAdapter().getItem(0)).getTitle().equals("Tomatoes") ? 0 : 1;
		View thumbView = list.getAdapter().getView(row, null, list).findViewById(R.id.feeditem_item_thumb);
		assertEquals(View.VISIBLE, thumbView.getVisibility());

		// a thumbnail already on file is set at once: no download announces it
		Files.copy(new File(folder.getRoot(), "rss.xml").toPath(), new File(folder.getRoot(), "copy.xml").toPath());
		Feed copy = addFeed("copy.xml");
		update();
		FeedItem copied = app.dataManager.databaseHelper.getFeedItemDao().queryBuilder().where()
				.eq("FeedId", copy.getFeedId()).and().eq("Title", "Tomatoes").queryForFirst();
		assertEquals(thumb, copied.getThumbnail());
	}

	@Test
	public void queuedArticleAndPodcastAreDownloadedOnUpdate() throws Exception {
		wifi();
		addFeed("rss.xml");
		Feed atom = new Feed();
		atom.setLink(host.getBaseUrl() + "/atom.xml");
		atom.setIsDownloadNewArticle(true);
		app.dataManager.saveFeed(atom);
		update();
		assertEquals(ArticleStatusEnum.DownloadCompleted, item("Bread").getArticleStatus());
		assertEquals(ArticleStatusEnum.None, item("Tomatoes").getArticleStatus());

		Long id = item("Tomatoes").getFeedItemId();
		app.dataManager.setArticleStatus(id, ArticleStatusEnum.DownloadPending);
		app.dataManager.updateEnclosureStatus(id, EnclosureStatusEnum.DownloadPending);
		update();
		FeedItem tomatoes = item("Tomatoes");
		assertEquals(ArticleStatusEnum.DownloadCompleted, tomatoes.getArticleStatus());
		assertTrue(tomatoes.getArticle().contains("Full text"));
		assertEquals(EnclosureStatusEnum.DownloadCompleted, tomatoes.getEnclosureStatus());
		assertTrue(app.fileStorage.podcastFileExists(tomatoes.getEnclosureLinkMD5()));
		assertEquals(9, new File(app.fileStorage.getPodcastFilePath(tomatoes.getEnclosureLinkMD5())).length());
	}

	@Test
	public void stopUpdateSkipsTheRest() throws Exception {
		addFeed(probe(() -> app.updateManager.stopUpdate()));
		update();
		assertEquals(2, items().size());
		assertNull(item("Tomatoes").getThumbnail());
		for (FileCache fileCache : app.dataManager.databaseHelper.getFileCacheDao().queryForAll()) {
			assertEquals(DownloadStatusEnum.Pending, fileCache.getDownloadStatus());
		}
		assertEquals(0, app.getRunningUpdateCount());
	}

	@Test
	public void failedFeedsCountAndOthersStillUpdate() throws Exception {
		addFeed("missing.xml");
		addFeed("article.html");
		Feed rss = addFeed("rss.xml");
		update();
		assertEquals(2, app.updateManager.failedCount.get());
		assertEquals(2, items().size());
		assertEquals(FeedTypeEnum.RSS, app.dataManager.getFeed(rss.getFeedId()).getFeedType());
	}

	@Test
	public void progressNotificationShowsAndEnds() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AtomicInteger shown = new AtomicInteger(-1);
		addFeed(probe(() -> shown.set(notifications.getActiveNotifications().length)));
		update();
		assertEquals(1, shown.get());
		assertEquals(0, notifications.getActiveNotifications().length);
	}

	@Test
	public void formatChosenOnTheAddScreenStaysAfterAnUpdate() throws Exception {
		String link = addOnScreen("atom.xml", FeedTypeEnum.ATOM.ordinal() + 1);
		update();
		ManageSourcePropertyActivity edit = Robolectric.buildActivity(ManageSourcePropertyActivity.class,
				new Intent(app, ManageSourcePropertyActivity.class).putExtra("link", link)).setup().get();
		assertEquals("ATOM", ((Spinner) edit.findViewById(R.id.managesource_property_source)).getSelectedItem());
	}

	@Test
	public void feedAddedWithoutTitleGetsTheTitleOfItsDocument() throws Exception {
		addOnScreen("atom.xml", 0);
		assertEquals(host.getBaseUrl() + "/atom.xml", app.dataManager.getFeeds().get(0).getTitle());
		update();
		assertEquals("Kitchen Notes", app.dataManager.getFeeds().get(0).getTitle());
	}

	@Test
	public void listAndPlaylistShowWhatTheirUpdateDownloaded() throws Exception {
		wifi();
		addFeed("rss.xml");
		update();
		FeedItem tomatoes = item("Tomatoes");
		app.dataManager.setArticleStatus(tomatoes.getFeedItemId(), ArticleStatusEnum.DownloadPending);
		ActivityController<AllActivity> list = Robolectric.buildActivity(AllActivity.class).setup();
		shadowOf(list.get()).clickMenuItem(R.id.feeditem_option_menu_update);
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = list.get().findViewById(R.id.feeditem_list);
		int row = ((FeedItem) rows.getAdapter().getItem(0)).getTitle().equals("Tomatoes") ? 0 : 1;
		assertEquals(ArticleStatusEnum.DownloadCompleted, ((FeedItem) rows.getAdapter().getItem(row)).getArticleStatus());

		list.pause();
		app.dataManager.updateEnclosureStatus(tomatoes.getFeedItemId(), EnclosureStatusEnum.DownloadPending);
		app.dataManager.setQueued(tomatoes, true);
		PlayListActivity playlist = Robolectric.buildActivity(PlayListActivity.class).setup().get();
		shadowOf(playlist).clickMenuItem(R.id.playlist_option_menu_update_all);
		shadowOf(Looper.getMainLooper()).idle();
		FeedItem queued = (FeedItem) ((ListView) playlist.findViewById(R.id.nowplaying_list)).getAdapter().getItem(0);
		assertEquals(EnclosureStatusEnum.DownloadCompleted, queued.getEnclosureStatus());
	}

	@Test
	public void atomXhtmlContentIsStoredAsMarkup() throws Exception {
		FileWriter writer = new FileWriter(new File(folder.getRoot(), "xhtml.xml"));
		writer.write("<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>X</title><entry><title>Pie</title><id>p</id>"
				+ "<content type=\"xhtml\"><div xmlns=\"http://www.w3.org/1999/xhtml\"><p class=\"a\">Bake &amp; <b>cool</b>"
				+ "<br/></p></div></content></entry></feed>");
		writer.close();
		addFeed("xhtml.xml");
		update();
		assertEquals("<p class=\"a\">Bake &amp; <b>cool</b><br/></p>", item("Pie").getDescription());
		assertEquals("Bake & cool", item("Pie").getSnippet());
	}

	@Test
	public void podcastsWaitForWifiWhileTheSettingIsOn() throws Exception {
		addFeed("rss.xml");
		update();
		Long id = item("Tomatoes").getFeedItemId();
		app.dataManager.updateEnclosureStatus(id, EnclosureStatusEnum.DownloadPending);
		update();
		assertEquals(EnclosureStatusEnum.DownloadPending, item("Tomatoes").getEnclosureStatus());
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(AppSettings.KEY_WIFI_ONLY_PODCAST, false).commit();
		update();
		assertEquals(EnclosureStatusEnum.DownloadCompleted, item("Tomatoes").getEnclosureStatus());
	}
}
