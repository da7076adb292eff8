/*
 * Syncs a single FeedData record into the stored Feed table, using the link as the key. If the
 * record is subscribed, the first stored feed with that link gets its title refreshed when it
 * differs, otherwise a new feed is created. If it is unsubscribed, each stored feed with that link
 * is deleted with all its items, and the DataManager is told after each deletion.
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

final class FeedSyncTask implements Callable<Void> {
    private final FeedData feedData;
    private DataManager manager;

    FeedSyncTask(DataManager dataManager, FeedData feed) {
        manager = dataManager;
        feedData = feed;
    }

    public final Void call() throws SQLException {
        Dao<Feed, Long> feedDao = manager.databaseHelper.getFeedDao();
        List<Feed> storedFeeds = feedDao.queryForAll();
        Feed currentFeed;
        if (feedData.isSubscribed()) {
            boolean exist = false;
            Iterator<Feed> iterator = storedFeeds.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                currentFeed =iterator.next();
                if (currentFeed.getLink().equals(feedData.getLink())) {
                    // Writes only on a title change: "Daily" stored and "Daily" incoming means no
                    // update, while "Daily Digest" incoming means one update.
                    if (!currentFeed.getTitle().equals(feedData.title)) {
                        currentFeed.setTitle(feedData.title);
                        feedDao.update(currentFeed);
                    }
                    // Marking the match stops the loop and keeps the create step below from adding
                    // a duplicate row for this link.
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                // Reached only when no stored link matched. The new row gets both download flags
                // false and a random UUID cache GUID.
                currentFeed = new Feed();
                currentFeed.setTitle(feedData.title);
                currentFeed.setLink(feedData.getLink());
                currentFeed.setIsDownloadNewArticle(Boolean.valueOf(false));
                currentFeed.setIsDownloadNewEnclosure(Boolean.valueOf(false));
                currentFeed.setCacheGuid(UUID.randomUUID().toString());
                feedDao.create(currentFeed);
            }
        } else {
            Iterator<Feed> iterator = storedFeeds.iterator();
            // The loop keeps going after a match, so all stored feeds sharing the link are
            // deleted.
            while (iterator.hasNext()) {
                Feed feed = iterator.next();
                if (feed.getLink().equals(feedData.getLink())) {
                    feedDao.delete(feed);
                    Dao<FeedItem,Long> itemDao =manager.databaseHelper.getFeedItemDao();
                    // The deleted feed's id, still held by the object, selects its items through
                    // the FeedId column.
                    Iterator<FeedItem> iterator1 = itemDao.queryForEq("FeedId",feed.getFeedId()).iterator();
                    while(iterator1.hasNext()){
                        FeedItem feedItem = iterator1.next();
                        itemDao.delete(feedItem);
                    }
                    // Fires once for each deleted feed, and never when nothing matched.
                    manager.onFeedItemsDeleted();
                }
            }
        }
        return null;
    }
}
