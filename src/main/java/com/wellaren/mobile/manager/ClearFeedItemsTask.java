/*
 * Soft-deletes every unstarred item of one feed in a single UPDATE, setting IsDeleted and blanking
 * its content columns, then asks the DataManager to recount that feed. Starred items (IsStar = 1)
 * keep their content.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.FeedItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class ClearFeedItemsTask implements Callable<Void> {
	private final boolean markDeleted;
	private final long feedId;
	private DataManager feedManager;
	
	ClearFeedItemsTask(DataManager feedManager, long feedId)	{
		this.feedManager = feedManager;
		// markDeleted is fixed to true here, so call always writes "1" to IsDeleted.
		this.markDeleted = true;
		this.feedId = feedId;
	}

	@Override
	public Void call() throws SQLException {

		Dao<FeedItem, Long> feedItemDao = feedManager.databaseHelper
				.getFeedItemDao();

		String sql = "UPDATE FeedItem SET IsDeleted = ?, Article = '', Description = '', Snippet = '', Link = '', Author = '', CommentsLink = '', EnclosureLink = '', Thumbnail = '' WHERE FeedId = ? AND IsStar = 0";
		feedItemDao.updateRaw(sql, (markDeleted ? "1" : "0"), String.valueOf(feedId));

		feedManager.refreshFeedCount(feedId);
		
		return null;

	}
}
