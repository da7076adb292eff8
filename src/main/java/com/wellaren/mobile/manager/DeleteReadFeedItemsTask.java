/*
 * Walks a caller-supplied list of feed items and handles each one that is read, unstarred and not
 * already deleted: it marks the item deleted in the database, nulls its content columns and sets
 * the in-memory flag. One count refresh runs after the loop, so the counts reflect every item
 * changed.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.FeedItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

final class DeleteReadFeedItemsTask implements Callable<Void> {
	private final List<FeedItem> feedItems;
	private DataManager feedManager;
	
	DeleteReadFeedItemsTask(DataManager feedManager, List<FeedItem> feedItems)	{
		this.feedManager = feedManager;		
		this.feedItems = feedItems;
	}

	@Override
	public Void call() throws SQLException {
		Dao<FeedItem, Long> feedItemDao = feedManager.databaseHelper
				.getFeedItemDao();

		for (FeedItem feedItem : feedItems) {
			if (feedItem.getIsDeleted())
				continue;
			if (feedItem.getIsStar())
				continue;
			if (feedItem.getIsRead()) {
				// Mark read items as deleted and clear their content
				String sql = "UPDATE FeedItem SET IsDeleted = 1, Author = NULL, CommentsLink = NULL, Description = NULL, EnclosureCurrentPosition = NULL, EnclosureDuration = NULL, EnclosureLength = NULL, EnclosureLink = NULL, EnclosureType = NULL, Title = '', Thumbnail = NULL, Snippet = NULL, Link = NULL, Article = NULL WHERE FeedItemId = "
						+ feedItem.getFeedItemId();
				feedItemDao.updateRaw(sql);
				// Keeps the passed object in step with its row, so a later call with the same list
				// skips it at the IsDeleted check.
				feedItem.setIsDeleted(true);
			}
		}

		feedManager.refreshAllCounts();
		
		return null;
	}
}
