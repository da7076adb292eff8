/*
 * Deletes a batch of feed items by primary key, one deleteById call per id, and then tells the
 * DataManager once that items were removed.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.FeedItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

final class FeedItemDeleteTask implements Callable<Void> {
    private DataManager manager;
    private final List<Long> itemIds;

    FeedItemDeleteTask(DataManager dataManager, List<Long> ids) {
        manager = dataManager;
        itemIds = ids;
    }

    /**
     * An empty id list deletes nothing but still fires the notification. A failing delete throws
     * SQLException, which skips the rest of the batch and the notification.
     */
    public final Void call() throws SQLException {
        Dao<FeedItem, Long> itemDao = manager.databaseHelper.getFeedItemDao();
        Iterator<Long> iterator = itemIds.iterator();
        while(iterator.hasNext()){
            Long itemId = iterator.next();
            itemDao.deleteById(itemId);
        }
        manager.onFeedItemsDeleted();
        return null;
    }
}
