/*
 * Marks items read for one feed id. A non-negative id is a real feed, and -1 to -4 select groups:
 * items published in the last day, all unread items, starred items, and items with an enclosure.
 * Any other negative id does nothing. The exclude-starred setting appends IsStar = 0 to every
 * query. A real feed gets only its own count refreshed, while the groups refresh all counts.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.FeedItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.Callable;

final class MarkFeedReadTask implements Callable<Void> {
	private final long feedId;
	private final boolean isRead;
	private DataManager feedManager;
	
	MarkFeedReadTask(DataManager feedManager, long feedId)	{
		this.feedManager = feedManager;		
		// isRead is fixed to true, so the bound value is always "1".
		this.isRead = true;
		this.feedId = feedId;
	}
	
	@Override
	public Void call() throws SQLException {
		String markStringNumeric = (isRead ? "1" : "0");

		Dao<FeedItem, Long> feedItemDao = feedManager.databaseHelper
				.getFeedItemDao();

		String excludeStarredString = "";
		if (feedManager.context.settings.shouldExcludeStarred())
			excludeStarredString = " AND IsStar = 0 ";
		
		if (feedId >= 0) {
			String sql = "UPDATE FeedItem SET IsRead = ?, ReadDate = strftime('%s','now') WHERE FeedId = ?"+ excludeStarredString;
			feedItemDao.updateRaw(sql, markStringNumeric, String.valueOf(feedId));
			feedManager.refreshFeedCount(feedId);
		} else if (feedId == -1) {
			// 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day and fits in an int. PubDate is
			// compared with the cutoff's epoch milliseconds, bound as a string.
			Date oneDayAgo = new Date(new Date().getTime()
					- (24 * 60 * 60 * 1000));
			String sql = "UPDATE FeedItem SET IsRead = ?, ReadDate = strftime('%s','now') WHERE PubDate > ?" + excludeStarredString;
			feedItemDao.updateRaw(sql, markStringNumeric,
					String.valueOf(oneDayAgo.getTime()));
			feedManager.refreshAllCounts();
		} else if (feedId == -2) {
			String sql = "UPDATE FeedItem SET IsRead = ?, ReadDate = strftime('%s','now') WHERE IsRead = 0" + excludeStarredString;
			feedItemDao.updateRaw(sql, markStringNumeric);
			feedManager.refreshAllCounts();
		} else if (feedId == -3) {
			String sql = "UPDATE FeedItem SET IsRead = ?, ReadDate = strftime('%s','now') WHERE IsStar = 1" + excludeStarredString;
			feedItemDao
					.updateRaw(sql, markStringNumeric);
			feedManager.refreshAllCounts();
		} else if (feedId == -4) {
			String sql = "UPDATE FeedItem SET IsRead = ?, ReadDate = strftime('%s','now') WHERE EnclosureLink IS NOT NULL" + excludeStarredString;
			feedItemDao.updateRaw(sql,
					markStringNumeric);
			feedManager.refreshAllCounts();
		}
		
		return null;
	}
}
