/*
 * Handles all database work on feeds, items, categories, cached files and widgets. Writes are
 * wrapped in Callables and handed to run, which executes each one in a single transaction under
 * this object's lock. The Callables recount feeds through refreshFeedCount or refreshAllCounts and
 * broadcast the change through announce. Reads build ORMLite queries: filter pushes the clauses of
 * a list, and getItems or countItems joins them with one AND. Saving feeds, categories, widgets
 * and file rows goes straight to the DAO, outside run.
 */
package com.wellaren.mobile.manager;

import android.content.Intent;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.ArticleStatusEnum;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.data.FileCache;
import com.wellaren.mobile.data.Widget;
import com.wellaren.mobile.model.FeedImport;
import com.wellaren.mobile.model.FeedSource;
import com.wellaren.mobile.model.FeedSubscription;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads and writes the app's data. Every write runs its Callable in one transaction; the Callables
 * keep the feed counts right and announce the changed feeds.
 */
public final class DataManager {
    /** Id of every item list that is no feed (the All list). */
    public static final long ALL_ITEMS = Long.MIN_VALUE;
    /**
     * One day is 86,400,000 ms, the age limit of the LATEST list.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * These are package-visible, so other classes of this package can reach the context and the
     * helper.
     */
    ApplicationContext context;
    DatabaseHelper databaseHelper;

    /**
     * Each DataManager creates its own DatabaseHelper and opens the database through it.
     */
    public DataManager(ApplicationContext context) {
        this.context = context;
        this.databaseHelper = new DatabaseHelper(context);
    }

    /**
     * The method is synchronized, so writes from several threads through this object run one after
     * another. callInTransaction commits when the Callable returns and rolls back when it throws,
     * rethrowing the error as SQLException.
     */
    @SuppressWarnings("unchecked")
    private synchronized void run(Callable callable) throws SQLException {
        TransactionManager.callInTransaction(databaseHelper.getConnectionSource(), callable);
    }

    // ---- counts and notices (called by the Callables inside their transaction)

    void refreshFeedCount(long feedId) throws SQLException {
        // Each placeholder is the same feed id, and deleted items count in neither total. Example:
        // 5 items, of which 2 are deleted and 1 of the other 3 is read, give UnreadCount 2 and
        // TotalCount 3.
        databaseHelper.getFeedDao().updateRaw("UPDATE Feed SET"
                + " UnreadCount = (SELECT COUNT(*) FROM FeedItem WHERE FeedId = ? AND IsRead = 0 AND IsDeleted = 0),"
                + " TotalCount = (SELECT COUNT(*) FROM FeedItem WHERE FeedId = ? AND IsDeleted = 0) WHERE FeedId = ?",
                String.valueOf(feedId), String.valueOf(feedId), String.valueOf(feedId));
    }

    void refreshAllCounts() throws SQLException {
        // Correlated subqueries recount every Feed row in one statement, by the same rules as
        // refreshFeedCount.
        databaseHelper.getFeedDao().updateRaw("UPDATE Feed SET"
                + " UnreadCount = (SELECT COUNT(*) FROM FeedItem i WHERE i.FeedId = Feed.FeedId AND i.IsRead = 0 AND i.IsDeleted = 0),"
                + " TotalCount = (SELECT COUNT(*) FROM FeedItem i WHERE i.FeedId = Feed.FeedId AND i.IsDeleted = 0)");
    }

    /** Recounts the feed and tells the screens that it changed. */
    void notifyFeedChanged(long feedId) throws SQLException {
        refreshFeedCount(feedId);
        announce(feedId);
    }

    /** Recounts every feed after items were removed and tells the screens. */
    void onFeedItemsDeleted() throws SQLException {
        // Used after removals that may touch many feeds, so every feed is recounted instead of
        // each one being tracked.
        refreshAllCounts();
        announce(null);
    }

    /** Broadcasts the change of one feed, or of all feeds when feedId is null. */
    private void announce(Long feedId) {
        // Nothing is sent unless a broadcast action is set; setPackage keeps the intent inside
        // this app.
        if (context.uiBroadcastAction != null) {
            Intent intent = new Intent(context.uiBroadcastAction).setPackage(context.getPackageName());
            // A missing feedid extra tells receivers that any feed may have changed.
            if (feedId != null) {
                intent.putExtra("feedid", feedId.longValue());
            }
            context.sendBroadcast(intent);
        }
    }

    // ---- writes

    public void markFeedRead(long feedId) throws SQLException {
        run(new MarkFeedReadTask(this, feedId));
    }

    public void markItemsRead(List<FeedItem> items) throws SQLException {
        run(new MarkFeedItemsReadTask(this, items));
    }

    public void markAllRead() throws SQLException {
        run(new MarkAllReadTask(this));
    }

    public void markCategoryRead(Category category) throws SQLException {
        run(new MarkCategoryReadTask(this, category));
    }

    /** Soft-deletes the read, unstarred items of the list. */
    public void updateItems(List<FeedItem> items) throws SQLException {
        run(new DeleteReadFeedItemsTask(this, items));
    }

    /** Purges the feed's deleted items and its HTTP cache state, so the next update brings them back. */
    public void undeleteItems(Long feedId) throws SQLException {
        run(new ClearFeedCacheCallable(this, feedId));
    }

    /** undeleteItems for every feed. */
    public void restoreDeletedItems() throws SQLException {
        run(new DeleteDeletedItemsCallable(this));
    }

    public void refreshAll() throws SQLException {
        // Recounts every feed without changing any items, in a transaction of its own.
        run(new Callable<Void>() {
            public Void call() throws SQLException {
                refreshAllCounts();
                return null;
            }
        });
    }

    public void refreshCategory(final Category category) throws SQLException {
        run(new Callable<Void>() {
            public Void call() throws SQLException {
                if (category == null) { // no category selected: all feeds
                    refreshAllCounts();
                    return null;
                }
                // Issues one count statement per feed, so a category with no feeds changes
                // nothing.
                for (Feed feed : databaseHelper.getFeedDao().queryForEq("CategoryId", category.getCategoryId())) {
                    refreshFeedCount(feed.getFeedId());
                }
                return null;
            }
        });
    }

    public void deleteFeedItem(FeedItem feedItem) throws SQLException {
        run(new SetDeletedCallable(this, feedItem));
    }

    /** Soft-deletes every item of the list (the item lists' "delete all"). */
    public void deleteFeedItems(final List<FeedItem> feedItems) throws SQLException {
        // Every item is soft-deleted inside this one transaction by calling the Callable directly,
        // so an error part way through rolls all of them back.
        run(new Callable<Void>() {
            public Void call() throws SQLException {
                for (FeedItem feedItem : feedItems) {
                    new SetDeletedCallable(DataManager.this, feedItem).call();
                }
                return null;
            }
        });
    }

    public void setRead(FeedItem feedItem, boolean read) throws SQLException {
        run(new SetReadCallable(this, read, feedItem));
    }

    public void setStarred(long feedItemId, boolean starred) throws SQLException {
        run(new SetStarredCallable(this, starred, feedItemId));
    }

    public void setQueued(FeedItem feedItem, boolean queued) throws SQLException {
        run(new SetQueuedCallable(this, queued, feedItem));
    }

    public void updateFeedCounts(Long feedId) throws SQLException {
        run(new NotifyFeedChangedCallable(this, feedId));
    }

    public void updateQueueOrder(List<FeedItem> items) throws SQLException {
        run(new UpdateQueueOrderCallable(this, items));
    }

    public void updateEnclosurePosition(Long feedItemId, Integer position) throws SQLException {
        run(new UpdateEnclosurePositionTask(this, position, feedItemId));
    }

    public void updateEnclosureDuration(Long feedItemId, Integer duration) throws SQLException {
        run(new UpdateEnclosureDurationTask(this, duration, feedItemId));
    }

    public void updateEnclosureStatus(Long feedItemId, EnclosureStatusEnum status) throws SQLException {
        run(new SetEnclosureStatusCallable(this, status, feedItemId));
    }

    public void setEnclosureStatus(Feed feed, EnclosureStatusEnum status) throws SQLException {
        run(new SetFeedEnclosureStatusCallable(this, feed, status));
    }

    public void setEnclosureStatus(Category category, EnclosureStatusEnum status) throws SQLException {
        run(new SetCategoryEnclosureStatusCallable(this, status, category));
    }

    public void setArticleStatus(Long feedItemId, ArticleStatusEnum status) throws SQLException {
        run(new UpdateArticleStatusTask(this, status, feedItemId));
    }

    public void setArticleStatus(Feed feed, ArticleStatusEnum status) throws SQLException {
        run(new UpdateFeedArticleStatusTask(this, feed, status));
    }

    public void setCategoryArticleStatus(Category category, ArticleStatusEnum status) throws SQLException {
        run(new UpdateCategoryArticleStatusTask(this, status, category));
    }

    /** Subscribes to the config's default feeds of the device locale. */
    public void importFeeds(List<FeedImport> feedImports) throws SQLException {
        run(new ImportFeedsTask(this, feedImports));
    }

    /** Subscribes to (or retitles) the feed, or unsubscribes from it. */
    public void updateFeed(FeedImport feedImport) throws SQLException {
        run(new UpdateFeedTask(this, feedImport));
    }

    /** Subscribes to (or retitles) a feed search result, or unsubscribes from it. */
    public void syncSource(FeedSource source) throws SQLException {
        run(new FeedSourceSyncTask(this, source));
    }

    /** Subscribes to (or retitles) an OPML outline's feed, or unsubscribes from it. */
    public void syncSubscription(FeedSubscription subscription) throws SQLException {
        run(new FeedSubscriptionSyncTask(this, subscription));
    }

    /** Stores a new feed or the changes of a stored one. */
    public void saveFeed(Feed feed) throws SQLException {
        // Runs outside run, so no transaction, recount or broadcast follows. createOrUpdate
        // inserts when no stored row has the feed's id.
        databaseHelper.getFeedDao().createOrUpdate(feed);
    }

    public void updateFileCache(FileCache fileCache) throws SQLException {
        databaseHelper.getFileCacheDao().update(fileCache);
    }

    public void addWidget(Widget widget) throws SQLException {
        databaseHelper.getWidgetDao().createOrUpdate(widget);
    }

    public Widget getWidget(long widgetId) throws SQLException {
        // Returns null when no widget with that id was stored.
        return databaseHelper.getWidgetDao().queryForId(widgetId);
    }

    /** Removes the widgets of a feed. */
    public void deleteWidgets(Long feedId) throws SQLException {
        // The widgets are looked up before the transaction starts, so the list handed to the task
        // is fixed at that moment.
        run(new WidgetDeleteTask(this, databaseHelper.getWidgetDao().queryForEq("FeedId", feedId)));
    }

    public void deleteWidgetIds(List<Long> widgetIds) throws SQLException {
        run(new WidgetIdDeleteTask(this, widgetIds));
    }

    public Feed getFeed(long feedId) throws SQLException {
        // queryForId returns null when no feed has that id.
        return databaseHelper.getFeedDao().queryForId(feedId);
    }

    public void updateCategory(Category category) throws SQLException {
        // update changes only a row already stored under the category's id; saveCategory inserts
        // one when there is none.
        databaseHelper.getCategoryDao().update(category);
    }

    public void saveCategory(Category category) throws SQLException {
        databaseHelper.getCategoryDao().createOrUpdate(category);
    }

    /** Deletes the category; its feeds go to the default category 0. */
    public void deleteCategory(final Category category) {
        try {
            run(new Callable<Void>() {
                public Void call() throws SQLException {
                    // Feeds move to category 0 before the category is deleted, so no feed points
                    // at the deleted id once this commits.
                    databaseHelper.getFeedDao().updateRaw("UPDATE Feed SET CategoryId = 0 WHERE CategoryId = ?",
                            String.valueOf(category.getCategoryId()));
                    databaseHelper.getCategoryDao().deleteById(category.getCategoryId());
                    return null;
                }
            });
        } catch (SQLException ex) {
            // The error is logged and not rethrown, so the caller gets no sign that the delete did
            // not happen.
            ErrorLogger.log(ex);
        }
    }

    /** Deletes the feed and its items. */
    public void deleteFeed(final Feed feed) {
        try {
            run(new Callable<Void>() {
                public Void call() throws SQLException {
                    // Items are removed for good here, unlike the soft deletes, and they go before
                    // their feed row.
                    databaseHelper.getFeedItemDao().updateRaw("DELETE FROM FeedItem WHERE FeedId = ?",
                            String.valueOf(feed.getFeedId()));
                    databaseHelper.getFeedDao().deleteById(feed.getFeedId());
                    announce(feed.getFeedId());
                    return null;
                }
            });
        } catch (SQLException ex) {
            ErrorLogger.log(ex);
        }
    }

    // ---- reads

    /** The stored feeds (never the special ones); empty on error. */
    public List<Feed> getFeeds() {
        try {
            return databaseHelper.getFeedDao().queryForAll();
        } catch (SQLException ex) {
            ErrorLogger.log(ex);
            return new ArrayList<Feed>();
        }
    }

    /** The stored categories (0 among them) after the special-feeds category -1. */
    public List<Category> getCategories() {
        List<Category> categories = new ArrayList<Category>();
        // The special category is added first, so it stays in the list even when the query fails.
        categories.add(getSpecialCategory());
        try {
            categories.addAll(databaseHelper.getCategoryDao().queryForAll());
        } catch (SQLException ex) {
            ErrorLogger.log(ex);
        }
        return categories;
    }

    public Category getCategory(long categoryId) throws SQLException {
        if (categoryId == -1) {
            // Category -1 is never stored; getSpecialCategory builds it on every call.
            return getSpecialCategory();
        }
        // Returns null when no stored category has that id.
        return databaseHelper.getCategoryDao().queryForId(categoryId);
    }

    private Category getSpecialCategory() {
        // Returns a new, unsaved object on each call: order -1, expanded, with its name taken from
        // the app's resources.
        Category category = new Category();
        category.setCategoryId(-1L);
        category.setName(context.getString(R.string.special_feeds));
        category.setOrder(-1);
        category.setIsExpand(true);
        return category;
    }

    public FeedItem getFeedItem(long feedItemId) throws SQLException {
        return databaseHelper.getFeedItemDao().queryForId(feedItemId);
    }

    public List<FileCache> getFileCaches(String cacheGuid) throws SQLException {
        // SelectArg binds the guid as a parameter, so its text is never put into the SQL.
        return databaseHelper.getFileCacheDao().queryForEq("CacheGuid", new SelectArg(cacheGuid));
    }

    public List<FeedItem> getAllItems() throws SQLException {
        // ALL_ITEMS with no category and no search leaves only the IsDeleted clause.
        return getItems(ALL_ITEMS, null, null);
    }

    public List<FeedItem> getLatestItems() throws SQLException {
        return getItems(SpecialFeeds.LATEST, null, null);
    }

    public List<FeedItem> getUnreadItems() throws SQLException {
        return getItems(SpecialFeeds.UNREAD, null, null);
    }

    public List<FeedItem> getStarredItems() throws SQLException {
        return getItems(SpecialFeeds.STARRED, null, null);
    }

    public List<FeedItem> getPodcastItems() throws SQLException {
        return getItems(SpecialFeeds.PODCAST, null, null);
    }

    public List<FeedItem> searchItems(String query) throws SQLException {
        // A null query becomes a String, so filter still takes its search branch instead of
        // returning every non-deleted item.
        return getItems(ALL_ITEMS, null, query == null ? "" : query);
    }

    /** The items of one feed (a special one too), or else of one category. */
    public List<FeedItem> getSourceItems(Long feedId, Long categoryId) throws SQLException {
        // A feed id wins over the category id; with only a category, ALL_ITEMS lets filter reach
        // its category branch.
        if (feedId != null) {
            return getItems(feedId, null, null);
        }
        return getItems(ALL_ITEMS, categoryId, null);
    }

    /** The play list: queued items in their queue order. */
    public List<FeedItem> getFeedItemList() throws SQLException {
        QueryBuilder<FeedItem, Long> qb = databaseHelper.getFeedItemDao().queryBuilder();
        // Deleted items stay out even when still queued; the list is sorted by ascending
        // QueueOrder.
        qb.where().eq("IsQueued", true).and().eq("IsDeleted", false);
        return qb.orderBy("QueueOrder", true).query();
    }

    /** Number of items (or of unread items) in a feed or special feed. */
    public long countItems(long feedId, boolean unreadOnly) throws SQLException {
        QueryBuilder<FeedItem, Long> qb = databaseHelper.getFeedItemDao().queryBuilder();
        Where<FeedItem, Long> where = qb.where();
        // n is the number of clauses filter left on where; the unread test adds one more.
        int n = filter(where, feedId, null, null);
        if (unreadOnly) {
            where.eq("IsRead", false);
            n++;
        }
        // where.and(n) folds the last n clauses into one AND. Example: a feed id with unreadOnly
        // gives IsDeleted, FeedId and IsRead, so and(3) runs; with only the IsDeleted clause, n is
        // 1 and no join is needed.
        if (n > 1) {
            where.and(n);
        }
        // countOf counts the matching rows without loading them.
        return qb.countOf();
    }

    /** Newest first; read items are left out when the hide-read setting is on. */
    private List<FeedItem> getItems(long feedId, Long categoryId, String search) throws SQLException {
        QueryBuilder<FeedItem, Long> qb = databaseHelper.getFeedItemDao().queryBuilder();
        Where<FeedItem, Long> where = qb.where();
        int n = filter(where, feedId, categoryId, search);
        // Uses the same clause counting as countItems, with the hide-read setting in place of
        // unreadOnly.
        if (context.settings.isHideRead()) {
            where.eq("IsRead", false);
            n++;
        }
        if (n > 1) {
            where.and(n);
        }
        return qb.orderBy("PubDate", false).query();
    }

    /** Pushes the clauses of a list onto where and returns their number. */
    private int filter(Where<FeedItem, Long> where, long feedId, Long categoryId, String search) throws SQLException {
        where.eq("IsDeleted", false);
        // Special list ids are tested before the plain feed branch, and a negative id that matches
        // none of them falls through to the category and search branches. LATEST keeps items
        // published in the last 24 hours: at 12:00 the cutoff is 12:00 the day before.
        if (feedId == SpecialFeeds.LATEST) {
            where.gt("PubDate", new Date(System.currentTimeMillis() - DAY_MILLIS));
        } else if (feedId == SpecialFeeds.UNREAD) {
            where.eq("IsRead", false);
        } else if (feedId == SpecialFeeds.STARRED) {
            where.eq("IsStar", true);
        } else if (feedId == SpecialFeeds.PODCAST) {
            where.isNotNull("EnclosureLink");
        } else if (feedId >= 0) {
            where.eq("FeedId", feedId);
        } else if (categoryId != null && categoryId >= 0) {
            // A subquery of the category's feed ids feeds the IN clause, so items of all its feeds
            // come back in one query.
            QueryBuilder<Feed, Long> feedIds = databaseHelper.getFeedDao().queryBuilder().selectColumns("FeedId");
            feedIds.where().eq("CategoryId", categoryId);
            where.in("FeedId", feedIds);
        } else if (search != null) {
            // The search text sits between % wildcards in a bound argument. The two LIKE clauses
            // are folded by or into one, so the count stays 2.
            String pattern = "%" + search + "%";
            where.or(where.like("Title", new SelectArg(pattern)), where.like("Description", new SelectArg(pattern)));
        } else {
            // Only the IsDeleted clause was pushed, which gives the plain all-items list.
            return 1;
        }
        // The count is the IsDeleted clause plus the one list clause.
        return 2;
    }
}
