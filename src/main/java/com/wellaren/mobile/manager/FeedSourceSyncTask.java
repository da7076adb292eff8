/*
 * Applies one FeedSource's subscription state to the stored Feed table, matching on link. When
 * subscribed, it renames the first stored feed with that link if the title changed, or creates a
 * feed if none matches. When not subscribed, it deletes every stored feed with that link plus its
 * items, notifying the DataManager after each one.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.model.FeedSource;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

final class FeedSourceSyncTask implements Callable<Void> {
    private final FeedSource feedSource;
    private DataManager manager;

    FeedSourceSyncTask(DataManager dataManager, FeedSource source) {
        manager = dataManager;
        feedSource = source;
    }

    public final Void call() throws SQLException {
        Dao<Feed,Long> feedDao = manager.databaseHelper.getFeedDao();
        List<Feed> storedFeeds = feedDao.queryForAll();
        Feed feed;
        if (feedSource.subscribed) {
            boolean exist = false;
            Iterator<Feed> feedIterator = storedFeeds.iterator();
            while ( feedIterator.hasNext()) {
                feed =feedIterator.next();
                if (feed.getLink().equals(feedSource.link)) {
                    // Only a changed title is written back, so an unchanged feed causes no
                    // database write.
                    if (!feed.getTitle().equals(feedSource.title)) {
                        feed.setTitle(feedSource.title);
                        feedDao.update(feed);
                    }
                    exist = true;
                    break;
                }
            }
            // When no link matched, a new row is created, for example a new link titled "News"
            // gives one Feed with both download flags false and a fresh random cache GUID.
            if (!exist) {
                feed = new Feed();
                feed.setTitle(feedSource.title);
                feed.setLink(feedSource.link);
                feed.setIsDownloadNewArticle(Boolean.valueOf(false));
                feed.setIsDownloadNewEnclosure(Boolean.valueOf(false));
                feed.setCacheGuid(UUID.randomUUID().toString());
                feedDao.create(feed);
            }
        } else {
            Iterator<Feed> iterator =storedFeeds.iterator();
            // This loop has no break, so duplicates with the same link are all deleted.
            while (iterator.hasNext()) {
                feed = iterator.next();
                if (feed.getLink().equals(feedSource.link)) {
                    feedDao.delete(feed);
                    Dao<FeedItem,Long> itemDao = manager.databaseHelper.getFeedItemDao();
                    // The id of the feed just deleted still selects its items through the FeedId
                    // column.
                    Iterator<FeedItem> iterator1 = itemDao.queryForEq("FeedId",feed.getFeedId()).iterator();
                    while(iterator1.hasNext()){
                        FeedItem feedItem = iterator1.next();
                        itemDao.delete(feedItem);
                    }
                    // Runs once per deleted feed, and not at all when nothing matched.
                    manager.onFeedItemsDeleted();
                }
            }
        }
        return null;
    }
}
