/*
 * Marks every feed item read, with the current Unix time in seconds as ReadDate. When the setting
 * excludes starred items, those stay unread and counts are recomputed through the DataManager.
 * Otherwise every Feed.UnreadCount is simply zeroed, since no unread item remains.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class MarkAllReadTask implements Callable<Void> {
	private DataManager feedManager;
	
	MarkAllReadTask(DataManager feedManager)	{
		this.feedManager = feedManager;		
	}
	
	@Override
	public Void call() throws SQLException {
		Dao<FeedItem, Long> feedItemDao = feedManager.databaseHelper
				.getFeedItemDao();
		Dao<Feed, Long> feedDao = feedManager.databaseHelper.getFeedDao();

		if (feedManager.context.settings.shouldExcludeStarred()) {
			// Update feed item
			String sql = "UPDATE FeedItem SET IsRead = 1, ReadDate = strftime('%s','now') WHERE IsStar = 0";
			feedItemDao.updateRaw(sql);
			feedManager.refreshAllCounts();
		} else {
			// Update feed item
			String sql = "UPDATE FeedItem SET IsRead = 1, ReadDate = strftime('%s','now')";
			feedItemDao.updateRaw(sql);

			// Update feed
			String sql2 = "UPDATE Feed SET UnreadCount = 0";
			feedDao.updateRaw(sql2);
		}

		return null;

	}
}
