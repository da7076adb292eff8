/*
 * Marks each item of a given list read in the database, one UPDATE per item, and sets the flag on
 * the object too. Starred items are skipped when the exclude-starred setting is on. All counts are
 * refreshed once after the loop.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.FeedItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

final class MarkFeedItemsReadTask implements Callable<Void> {
	private final List<FeedItem> feedItems;
	private DataManager feedManager;
	
	MarkFeedItemsReadTask(DataManager feedManager, List<FeedItem> feedItems)	{
		this.feedManager = feedManager;		
		this.feedItems = feedItems;
	}

	@Override
	public Void call() throws SQLException {
		Dao<FeedItem, Long> feedItemDao = feedManager.databaseHelper
				.getFeedItemDao();

		// Mark items as read
		for (FeedItem feedItem : feedItems) {
			// The setting is read again for each item, inside the loop.
			if (feedManager.context.settings.shouldExcludeStarred() && feedItem.getIsStar())
				continue;
			feedItemDao.updateRaw("UPDATE FeedItem SET IsRead = 1, ReadDate = strftime('%s','now') WHERE FeedItemId = "
					+ feedItem.getFeedItemId());
			feedItem.setIsRead(true);
		}

		feedManager.refreshAllCounts();
		
		return null;
	}
}
