/*
 * Robolectric tests of the data layer and app object: DataManager list queries and writes, soft
 * deletion and undeletion, status updates, subscription sync, first-run setup, locale, settings
 * and config. Rows are created directly through the ORMLite DAOs, then the manager is called and
 * the rows and feed counts are reread from the database. Feed counts are stored columns, so a test
 * calls refreshAll, or relies on a manager write, before reading them.
 */
package com.wellaren.mobile.manager;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import com.j256.ormlite.dao.Dao;
import com.wellaren.mobile.context.AppSettings;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.context.RepeatMode;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.ArticleStatusEnum;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.model.FeedImport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Data layer and app object. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class CoreTest {
    private ApplicationContext app;
    private DataManager dm;
    private Dao<FeedItem, Long> items;
    private Dao<Feed, Long> feeds;

    @Before
    public void setUp() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // The manager's own database helper supplies the DAOs, so helper writes and manager
        // queries see the same database.
        dm = app.dataManager;
        items = dm.databaseHelper.getFeedItemDao();
        feeds = dm.databaseHelper.getFeedDao();
    }

    /**
     * The link is built from the title, so each test feed has a different link.
     */
    private Feed feed(String title, long categoryId) throws Exception {
        Feed feed = new Feed();
        feed.setTitle(title);
        feed.setLink("http://127.0.0.1/" + title);
        feed.setCategoryId(categoryId);
        feeds.create(feed);
        return feed;
    }

    /** An unread item; hoursOld sets PubDate, enclosure may be null. */
    private FeedItem item(Feed feed, String title, int hoursOld, boolean star, String enclosure) throws Exception {
        FeedItem item = new FeedItem();
        item.setFeed(feed);
        item.setGuid(title);
        item.setTitle(title);
        item.setDescription("about " + title);
        // hoursOld orders items newest first and decides which count as recent: 1 hour is recent,
        // 48 hours is not.
        item.setPubDate(new Date(System.currentTimeMillis() - hoursOld * 3600000L));
        item.setIsStar(star);
        item.setEnclosureLink(enclosure);
        items.create(item);
        return item;
    }

    private FeedItem row(FeedItem item) throws Exception {
        // Returns null once a row is removed outright, which the undelete tests check.
        return items.queryForId(item.getFeedItemId());
    }

    private long unread(Feed feed) throws Exception {
        // Reads the stored UnreadCount column, not a live count, so it shows what the manager last
        // wrote.
        return feeds.queryForId(feed.getFeedId()).getUnreadCount();
    }

    private static List<String> titles(List<FeedItem> list) {
        List<String> titles = new ArrayList<String>();
        for (FeedItem item : list) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    private void setExcludeStarred(boolean on) {
        // Written straight to preferences; the mark-read calls that follow see the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(AppSettings.KEY_EXCLUDE_STARRED, on).commit();
    }

    @Test
    public void firstRunCreatesDefaultCategoryAppliesLocaleAndImportsDeviceLocaleFeeds() throws Exception {
        List<Category> categories = dm.getCategories();
        // First run leaves categories with ids -1 and 0, in that order, and clears the first-run
        // flag.
        assertEquals(Long.valueOf(-1), categories.get(0).getCategoryId());
        assertEquals(Long.valueOf(0), categories.get(1).getCategoryId());
        assertFalse(app.settings.isFirstRun());
        // applyLocale computes the locale once per process: recompute it from a saved "de_DE"
        LocaleManager.currentLocale = null;
        app.settings.setLocale("de_DE");
        try {
            LocaleManager.applyLocale(app);
            // only "en" is supported: it is applied and saved
            assertEquals("en", Locale.getDefault().getLanguage());
            assertEquals("en", app.settings.getLocale());
        } finally {
            LocaleManager.currentLocale = null;
            Locale.setDefault(LocaleManager.defaultLocale);
        }

        // The import keeps only feeds for the device's default locale: "de_DE" is skipped, and
        // News is stored with a category created from the name "World".
        FeedImport en = new FeedImport();
        en.title = "News";
        en.link = "http://127.0.0.1/en";
        en.locale = LocaleManager.defaultLocale.toString();
        en.categoryName = "World";
        en.isSubscribed = true;
        FeedImport de = new FeedImport();
        de.title = "Nachrichten";
        de.link = "http://127.0.0.1/de";
        de.locale = "de_DE";
        de.categoryName = "";
        de.isSubscribed = true;
        dm.importFeeds(Arrays.asList(de, en));
        List<Feed> stored = dm.getFeeds();
        assertEquals(1, stored.size());
        assertEquals("News", stored.get(0).getTitle());
        assertEquals("World", dm.getCategory(stored.get(0).getCategoryId()).getName());
    }

    @Test
    public void itemWritesChangeRowsAndCounts() throws Exception {
        // Items are inserted through the DAO, so refreshAll is needed before the unread count
        // reads 2.
        Feed feed = feed("a", 0);
        FeedItem one = item(feed, "one", 1, false, null);
        FeedItem two = item(feed, "two", 1, false, null);
        dm.refreshAll();
        assertEquals(2, unread(feed));

        // setRead stamps a read date and moves the stored count: 2 to 1, then back to 2.
        dm.setRead(one, true);
        assertTrue(row(one).getIsRead());
        assertNotNull(row(one).getReadDate());
        assertEquals(1, unread(feed));
        dm.setRead(one, false);
        assertEquals(2, unread(feed));

        dm.setStarred(two.getFeedItemId(), true);
        assertEquals(Arrays.asList("two"), titles(dm.getStarredItems()));

        // Queue order decides the list: two at 0 comes before one at 1; taking two off the queue
        // leaves only one.
        dm.setQueued(one, true);
        dm.setQueued(two, true);
        two.setQueueOrder(0);
        one.setQueueOrder(1);
        dm.updateQueueOrder(Arrays.asList(one, two));
        assertEquals(Arrays.asList("two", "one"), titles(dm.getFeedItemList()));
        dm.setQueued(two, false);
        assertEquals(Arrays.asList("one"), titles(dm.getFeedItemList()));

        // Deletion is soft: the row stays with its guid, marked deleted, and leaves the lists and
        // the queue; counts fall to 1 unread of 1.
        dm.deleteFeedItem(one);
        assertTrue(row(one).getIsDeleted());
        assertEquals("one", row(one).getGuid());
        assertEquals(Arrays.asList("two"), titles(dm.getAllItems()));
        assertTrue(dm.getFeedItemList().isEmpty());
        assertEquals(1, unread(feed));
        assertEquals(1, feeds.queryForId(feed.getFeedId()).getTotalCount());
    }

    @Test
    public void markFeedReadForRealAndVirtualFeeds() throws Exception {
        Feed a = feed("a", 0);
        Feed b = feed("b", 0);
        item(a, "recent", 1, false, null);
        item(a, "old", 48, false, null);
        item(b, "starred", 48, true, null);
        item(b, "podcast", 48, false, "http://127.0.0.1/p.mp3");
        // Read by index: the real feed marks both of its items (unread 0); -1 marks only the
        // 1-hour item; -2 marks all four; -3 marks the starred one; -4 marks the podcast one.
        long[] ids = {a.getFeedId(), -1, -2, -3, -4};
        long[] unreadA = {0, 1, 0, 2, 2};
        String[][] readAfter = {{"old", "recent"}, {"recent"}, {"old", "podcast", "recent", "starred"}, {"starred"}, {"podcast"}};
        for (int i = 0; i < ids.length; i++) {
            // Every round resets all items to unread and refreshes counts, so the rounds don't
            // affect each other.
            items.updateRaw("UPDATE FeedItem SET IsRead = 0");
            dm.refreshAll();
            dm.markFeedRead(ids[i]);
            List<String> read = titles(items.queryForEq("IsRead", true));
            java.util.Collections.sort(read);
            assertEquals("feed " + ids[i], Arrays.asList(readAfter[i]), read);
            assertEquals(unreadA[i], unread(a));
        }
    }

    @Test
    public void markCategoryAndAllReadHonourExcludeStarred() throws Exception {
        Category news = new Category();
        news.setName("news");
        dm.saveCategory(news);
        Feed a = feed("a", news.getCategoryId());
        Feed other = feed("other", 0);
        FeedItem plain = item(a, "plain", 1, false, null);
        FeedItem star = item(a, "star", 1, true, null);
        FeedItem elsewhere = item(other, "elsewhere", 1, true, null);
        dm.refreshAll();
        // markCategoryRead works from the category's feed list; subList(0, 1) takes feed a, the
        // first one returned.
        news.setFeeds(dm.getFeeds().subList(0, 1));

        // With starred excluded, only plain is marked, and markAllRead also spares the starred
        // item in the other feed; once the option is off, everything is marked.
        setExcludeStarred(true);
        dm.markCategoryRead(news);
        assertTrue(row(plain).getIsRead());
        assertFalse(row(star).getIsRead());
        assertFalse(row(elsewhere).getIsRead());
        assertEquals(1, unread(a));
        dm.markAllRead();
        assertFalse(row(elsewhere).getIsRead());
        assertEquals(1, unread(other));

        setExcludeStarred(false);
        dm.markAllRead();
        assertTrue(row(star).getIsRead());
        assertTrue(row(elsewhere).getIsRead());
        assertEquals(0, unread(a));
        assertEquals(0, unread(other));
    }

    @Test
    public void deleteReadItemsThenUndeleteOneFeedAndAllFeeds() throws Exception {
        Feed a = feed("a", 0);
        Feed b = feed("b", 0);
        FeedItem read = item(a, "read", 1, false, null);
        FeedItem readStar = item(a, "readStar", 1, true, null);
        FeedItem unread = item(a, "unread", 0, false, null);
        FeedItem readB = item(b, "readB", 1, false, null);
        // Everything except "unread" is made read, and both feeds get a hash and ETag so clearing
        // them is visible.
        items.updateRaw("UPDATE FeedItem SET IsRead = 1 WHERE Title <> 'unread'");
        items.updateRaw("UPDATE Feed SET StreamHash = 'h', HTTPETag = 'e'");
        List<FeedItem> list = dm.getAllItems();
        // updateItems soft-deletes read items that aren't starred and clears their link; the
        // source list keeps unread (newer) before readStar.
        dm.updateItems(list);
        assertTrue(row(read).getIsDeleted());
        assertNull(row(read).getLink());
        assertFalse(row(readStar).getIsDeleted());
        assertFalse(row(unread).getIsDeleted());
        assertEquals(Arrays.asList("unread", "readStar"), titles(dm.getSourceItems(a.getFeedId(), null)));
        assertEquals(1, feeds.queryForId(a.getFeedId()).getUnreadCount());

        // Undeleting one feed removes its deleted rows and clears its stream hash, leaving feed b
        // untouched; restoring all does the same for every feed and clears the ETag too.
        dm.undeleteItems(a.getFeedId());
        assertNull(row(read));
        assertNotNull(row(readB));
        assertTrue(row(readB).getIsDeleted());
        assertEquals("", feeds.queryForId(a.getFeedId()).getStreamHash());
        assertEquals("h", feeds.queryForId(b.getFeedId()).getStreamHash());

        dm.restoreDeletedItems();
        assertNull(row(readB));
        assertEquals("", feeds.queryForId(b.getFeedId()).getHttpETag());
    }

    @Test
    public void statusWritesLeaveCompletedDownloadsAlone() throws Exception {
        Category news = new Category();
        news.setName("news");
        dm.saveCategory(news);
        Feed a = feed("a", news.getCategoryId());
        Feed b = feed("b", 0);
        FeedItem pending = item(a, "pending", 1, false, "http://127.0.0.1/1.mp3");
        FeedItem done = item(a, "done", 1, false, "http://127.0.0.1/2.mp3");
        FeedItem other = item(b, "other", 1, false, "http://127.0.0.1/3.mp3");
        // done is marked completed first; the feed-wide and category-wide pending writes then skip
        // it, and the feed in the other category keeps None.
        dm.setArticleStatus(done.getFeedItemId(), ArticleStatusEnum.DownloadCompleted);
        dm.updateEnclosureStatus(done.getFeedItemId(), EnclosureStatusEnum.DownloadCompleted);
        assertEquals(ArticleStatusEnum.DownloadCompleted, row(done).getArticleStatus());

        dm.setArticleStatus(a, ArticleStatusEnum.DownloadPending);
        dm.setEnclosureStatus(news, EnclosureStatusEnum.DownloadPending);
        assertEquals(ArticleStatusEnum.DownloadPending, row(pending).getArticleStatus());
        assertEquals(EnclosureStatusEnum.DownloadPending, row(pending).getEnclosureStatus());
        assertEquals(ArticleStatusEnum.DownloadCompleted, row(done).getArticleStatus());
        assertEquals(EnclosureStatusEnum.DownloadCompleted, row(done).getEnclosureStatus());
        assertEquals(ArticleStatusEnum.None, row(other).getArticleStatus());
        assertEquals(EnclosureStatusEnum.None, row(other).getEnclosureStatus());

        // Resetting the category's article status to None changes the pending item but still skips
        // the completed one.
        dm.setCategoryArticleStatus(news, ArticleStatusEnum.None);
        dm.setEnclosureStatus(b, EnclosureStatusEnum.DownloadPending);
        assertEquals(ArticleStatusEnum.None, row(pending).getArticleStatus());
        assertEquals(ArticleStatusEnum.DownloadCompleted, row(done).getArticleStatus());
        assertEquals(EnclosureStatusEnum.DownloadPending, row(other).getEnclosureStatus());
    }

    @Test
    public void subscriptionSyncInsertsRetitlesAndDeletes() throws Exception {
        FeedImport sub = new FeedImport();
        sub.title = "t1";
        sub.link = "http://127.0.0.1/s";
        sub.isSubscribed = true;
        // updateFeed matches the feed by link: the second call renames it instead of adding one,
        // and unsubscribing deletes the feed and its items.
        dm.updateFeed(sub);
        sub.title = "t2";
        dm.updateFeed(sub);
        List<Feed> stored = dm.getFeeds();
        assertEquals(1, stored.size());
        assertEquals("t2", stored.get(0).getTitle());
        item(stored.get(0), "x", 1, false, null);
        sub.isSubscribed = false;
        dm.updateFeed(sub);
        assertTrue(dm.getFeeds().isEmpty());
        assertEquals(0, items.countOf());
    }

    @Test
    public void listQueriesMatchTheirModes() throws Exception {
        Category news = new Category();
        news.setName("news");
        dm.saveCategory(news);
        Feed a = feed("a", news.getCategoryId());
        Feed b = feed("b", 0);
        item(a, "recent", 1, false, null);
        item(a, "old", 48, false, null);
        item(b, "star", 72, true, null);
        FeedItem pod = item(b, "pod", 96, false, "http://127.0.0.1/p.mp3");
        FeedItem gone = item(b, "gone", 2, false, "http://127.0.0.1/q.mp3");
        // gone is soft-deleted and pod is read, so All lists the other four newest first, Unread
        // leaves out pod, and Latest keeps only the 1-hour item.
        dm.deleteFeedItem(gone);
        dm.setRead(pod, true);

        assertEquals(Arrays.asList("recent", "old", "star", "pod"), titles(dm.getAllItems()));
        assertEquals(Arrays.asList("recent"), titles(dm.getLatestItems()));
        assertEquals(Arrays.asList("recent", "old", "star"), titles(dm.getUnreadItems()));
        assertEquals(Arrays.asList("star"), titles(dm.getStarredItems()));
        assertEquals(Arrays.asList("pod"), titles(dm.getPodcastItems()));
        // Search ignores case, so "STA" finds star; a query with an apostrophe returns nothing
        // without failing.
        assertEquals(Arrays.asList("star"), titles(dm.searchItems("STA")));
        assertEquals(Arrays.asList(), titles(dm.searchItems("it's")));
        // getSourceItems takes a feed id, a category id, or a negative virtual id such as -3,
        // which yields the starred item; hiding read then drops pod.
        assertEquals(Arrays.asList("star", "pod"), titles(dm.getSourceItems(b.getFeedId(), null)));
        assertEquals(Arrays.asList("recent", "old"), titles(dm.getSourceItems(null, news.getCategoryId())));
        assertEquals(Arrays.asList("star"), titles(dm.getSourceItems(-3L, null)));
        app.settings.setHideRead(true);
        assertEquals(Arrays.asList("star"), titles(dm.getSourceItems(b.getFeedId(), null)));

        app.specialFeeds.refresh();
        // The second special feed has id -2 and counts recent, old and star: 3.
        Feed unreadFeed = app.specialFeeds.getFeeds().get(1);
        assertEquals(-2L, unreadFeed.getFeedId().longValue());
        assertEquals(3, unreadFeed.getUnreadCount());
    }

    @Test
    public void settingsRoundTripAndConfigDefaults() throws Exception {
        AppSettings settings = app.settings;
        // Setters write preferences, so a new AppSettings reads them back; play-list remove option
        // 2 comes back as RepeatPodcast with repeat index 2.
        assertEquals(DisplayMode.List, settings.getDisplayMode());
        assertEquals("LIGHT_THEME", settings.getThemeName());
        settings.setDisplayMode(DisplayMode.Grid);
        settings.setFullscreen(true);
        settings.setPlayListRemoveOption(2);
        settings.setCurrentFeedItemId(7);
        AppSettings reread = new AppSettings(app);
        assertEquals(DisplayMode.Grid, reread.getDisplayMode());
        assertTrue(reread.isFullscreen());
        assertEquals(RepeatMode.RepeatPodcast, reread.getRepeatMode());
        assertEquals(2, reread.getRepeatIndex());
        assertEquals(7, reread.getCurrentFeedItemId());

        // AppConfig built from the app gives the defaults asserted here, including an empty source
        // list and no feedback address.
        AppConfig config = new AppConfig(app);
        assertTrue(config.isSupportPodcast() && config.isAllowDownloadArticle() && config.isAllowFavorite());
        assertTrue(config.isShowTabsFeed());
        assertEquals(60, config.getDefaultUpdateInterval());
        assertEquals(DisplayMode.List, config.getDefaultDisplayMode());
        assertEquals(Arrays.asList("URL", "SEARCH", "OPML"), config.getSourceProviders());
        assertEquals("en", config.getLanguages().get(0).value);
        assertTrue(config.getSources().isEmpty());
        assertNull(config.getFeedbackEmail());
        assertFalse(app.licenseManager.isPremium());
    }
}
