/*
 * Reconciles the stored Feed table with a list of incoming feed records, matching them by link. A
 * subscribed record either renames the first matching stored feed or creates a new one. An
 * unsubscribed record deletes every stored feed with that link along with its items. Stored feeds
 * are read once up front, so feeds created during the run are not in that snapshot.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.model.FeedData;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

final class FeedListSyncTask implements Callable<Void> {
    private final List<FeedData> feeds;
    private DataManager manager;

    FeedListSyncTask(DataManager dataManager, List<FeedData> feedList) {
        manager = dataManager;
        feeds = feedList;
    }

    public final Void call() throws SQLException {
        Feed currentFeed;
        Dao<Feed, Long> feedDao = manager.databaseHelper.getFeedDao();
        List<Feed> storedFeeds = feedDao.queryForAll();
        for (FeedData currentFeedData : feeds) {
            if (currentFeedData.isSubscribed()) {
                // The scan stops at the first link match, so only one stored feed per link is ever
                // renamed.
                boolean exist = false;
                Iterator<Feed> iterator = storedFeeds.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    currentFeed = iterator.next();
                    if (currentFeed.getLink().equals(currentFeedData.getLink())) {
                        // Writes only when the title differs. A stored "Tech" against an incoming
                        // "Tech News" causes one update, while equal titles cause no write.
                        if (!currentFeed.getTitle().equals(currentFeedData.title)) {
                            currentFeed.setTitle(currentFeedData.title);
                            feedDao.update(currentFeed);
                        }
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    // New subscriptions start with both download flags off and a random UUID
                    // string as their cache GUID.
                    currentFeed = new Feed();
                    currentFeed.setTitle(currentFeedData.title);
                    currentFeed.setLink(currentFeedData.getLink());
                    currentFeed.setIsDownloadNewArticle(Boolean.valueOf(false));
                    currentFeed.setIsDownloadNewEnclosure(Boolean.valueOf(false));
                    currentFeed.setCacheGuid(UUID.randomUUID().toString());
                    feedDao.create(currentFeed);
                }
            } else {
                Iterator<Feed> iterator = storedFeeds.iterator();
                // Unlike the subscribed branch, this loop does not stop at a match, so every
                // stored feed sharing the link is removed.
                while (iterator.hasNext()) {
                    Feed feed = iterator.next();
                    if (feed.getLink().equals(currentFeedData.getLink())) {
                        feedDao.delete(feed);
                        Dao<FeedItem, Long> itemDao = manager.databaseHelper.getFeedItemDao();
                        // The deleted feed object still holds its id, which selects its items
                        // through the FeedId column so they can be deleted one by one.
                        Iterator<FeedItem> iterator2 = itemDao.queryForEq("FeedId", feed.getFeedId()).iterator();
                        while (iterator2.hasNext()) {
                            FeedItem item = iterator2.next();
                            itemDao.delete(item);
                        }
                        // Fires once per deleted feed, so a link stored twice gives two
                        // notifications, and no match gives none.
                        manager.onFeedItemsDeleted();
                    }
                }
            }
        }
        return null;
    }
}
