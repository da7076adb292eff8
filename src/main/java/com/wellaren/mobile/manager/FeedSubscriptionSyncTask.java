/*
 * Applies one FeedSubscription to the stored Feed table, comparing its URL with each feed's link.
 * When subscribed, it updates the title of the first matching feed only if it differs, or creates
 * a feed when nothing matches. When unsubscribed, it deletes every feed with that link together
 * with the items whose FeedId points at it, and notifies the DataManager after each deleted feed.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.model.FeedSubscription;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

final class FeedSubscriptionSyncTask implements Callable<Void> {
    private final FeedSubscription subscription;
    private DataManager manager;

    FeedSubscriptionSyncTask(DataManager dataManager, FeedSubscription feedSubscription) {
        manager = dataManager;
        subscription = feedSubscription;
    }

    public final Void call() throws SQLException {
        // The Dao is declared without type arguments, so the query result goes into List<Feed>
        // unchecked and update or create take the Feed without generic checks.
        Dao feedDao = manager.databaseHelper.getFeedDao();
        List<Feed> storedFeeds = feedDao.queryForAll();
        boolean exist;
        if (subscription.isSubscribed()) {
            exist = false;
            Iterator<Feed> iterator = storedFeeds.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                Feed feed = iterator.next();
                // A feed matches only when its stored link equals the subscription URL exactly,
                // since String.equals is case-sensitive.
                if (feed.getLink().equals(subscription.getUrl())) {
                    // With a stored "Blog" and an incoming "Blog", nothing is written. With an
                    // incoming "My Blog", one update renames the row.
                    if (!feed.getTitle().equals(subscription.getTitle())) {
                        feed.setTitle(subscription.getTitle());
                        feedDao.update(feed);
                    }
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                // New feeds begin with both download flags off and a random UUID as cache GUID.
                Feed feed = new Feed();
                feed.setTitle(subscription.getTitle());
                feed.setLink(subscription.getUrl());
                feed.setIsDownloadNewArticle(Boolean.valueOf(false));
                feed.setIsDownloadNewEnclosure(Boolean.valueOf(false));
                feed.setCacheGuid(UUID.randomUUID().toString());
                feedDao.create(feed);
            }
        } else {
            Iterator<Feed> iterator = storedFeeds.iterator();
            // No break here, so every stored feed with this link is removed, not just the first.
            while (iterator.hasNext()) {
                Feed feed = iterator.next();
                if (feed.getLink().equals(subscription.getUrl())) {
                    feedDao.delete(feed);
                    Dao<FeedItem, Long> itemDao = manager.databaseHelper.getFeedItemDao();
                    // Items are looked up by the deleted feed's id in the FeedId column and
                    // deleted one at a time.
                    Iterator<FeedItem> iterator2 = itemDao.queryForEq("FeedId", feed.getFeedId()).iterator();
                    while (iterator2.hasNext()) {
                        FeedItem item = iterator2.next();
                        itemDao.delete(item);
                    }
                    // One notification per deleted feed, and none when no link matched.
                    manager.onFeedItemsDeleted();
                }
            }
        }
        return null;
    }
}
