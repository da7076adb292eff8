/*
 * Marks as read the items of every feed attached to a category object, one UPDATE per feed,
 * following the exclude-starred setting, then refreshes all counts once. A category whose feed
 * list is null is left untouched and gets no refresh.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class MarkCategoryReadTask implements Callable<Void> {
	private final Category category;
	private DataManager feedManager;
	
	MarkCategoryReadTask(DataManager feedManager, Category category)	{
		this.feedManager = feedManager;		
		this.category = category;
	}
	
	@Override
	public Void call() throws SQLException {
		Dao<FeedItem, Long> feedItemDao = feedManager.databaseHelper
				.getFeedItemDao();

		if (category.getFeeds() != null) {
			for (Feed feed : category.getFeeds()) {
				// Feeds with no total and no unread items are skipped. These counts come from the
				// passed objects, not the database, so stale objects can cause a feed to be
				// skipped.
				if (feed.getTotalCount() <= 0 && feed.getUnreadCount() <= 0)
					continue;
				if (feedManager.context.settings.shouldExcludeStarred()) {
					String sql = "UPDATE FeedItem SET IsRead = 1, ReadDate = strftime('%s','now') WHERE IsStar = 0 AND FeedId = "
							+ feed.getFeedId();
					feedItemDao.updateRaw(sql);
				} else {
					String sql = "UPDATE FeedItem SET IsRead = 1, ReadDate = strftime('%s','now') WHERE FeedId = "
							+ feed.getFeedId();
					feedItemDao.updateRaw(sql);
				}
			}

			feedManager.refreshAllCounts();
			
			return null;
		} else {
			return null;
		}
	}
}
