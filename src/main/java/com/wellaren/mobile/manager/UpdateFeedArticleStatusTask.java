/*
 * Sets ArticleStatus for the items of one feed, or of a group chosen by a negative feed id, and
 * every branch leaves DownloadCompleted rows unchanged. The ids match MarkFeedReadTask: -1 is
 * items published in the last day, -2 unread items, -3 starred items and -4 items with an
 * enclosure. Other negative ids change nothing, and no counts are refreshed.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.ArticleStatusEnum;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.Callable;

final class UpdateFeedArticleStatusTask implements Callable<Void> {
	private final Feed feed;
	private final ArticleStatusEnum articleStatus;
	private DataManager feedManager;
	
	UpdateFeedArticleStatusTask(DataManager feedManager, Feed feed, ArticleStatusEnum articleStatus)	{
		this.feedManager = feedManager;		
		this.feed = feed;
		this.articleStatus = articleStatus;
	}
	
	@Override
	public Void call() throws SQLException {
		Dao<FeedItem, Long> feedItemDao = feedManager.databaseHelper
				.getFeedItemDao();

		if (feed.getFeedId() >= 0) {
			String sql = "UPDATE FeedItem SET ArticleStatus = ? WHERE FeedId = ? AND ArticleStatus <> ?";

			feedItemDao.updateRaw(
					sql, articleStatus.toString(), String.valueOf(feed.getFeedId()), ArticleStatusEnum.DownloadCompleted.toString());
		} else if (feed.getFeedId() == -1) {
			// One day is 86,400,000 ms. PubDate is compared with the cutoff's epoch milliseconds
			// bound as a string; for example, a current time of 1,000,000,000 gives a cutoff of
			// 913,600,000.
			Date oneDayAgo = new Date(new Date().getTime() - (24 * 60 * 60 * 1000));
			String sql = "UPDATE FeedItem SET ArticleStatus = ? WHERE ArticleStatus <> ? AND PubDate > ?";
			feedItemDao.updateRaw(sql, articleStatus.toString(),
					ArticleStatusEnum.DownloadCompleted.toString(), String.valueOf(oneDayAgo.getTime()));
		} else if (feed.getFeedId() == -2) {
			String sql = "UPDATE FeedItem SET ArticleStatus = ? WHERE ArticleStatus <> ? AND IsRead = 0";
			feedItemDao.updateRaw(sql, articleStatus.toString(), ArticleStatusEnum.DownloadCompleted.toString());
		} else if (feed.getFeedId() == -3) {
			String sql = "UPDATE FeedItem SET ArticleStatus = ? WHERE ArticleStatus <> ? AND IsStar = 1";
			feedItemDao.updateRaw(sql, articleStatus.toString(), ArticleStatusEnum.DownloadCompleted.toString());
		} else if (feed.getFeedId() == -4) {
			String sql = "UPDATE FeedItem SET ArticleStatus = ? WHERE ArticleStatus <> ? AND EnclosureLink IS NOT NULL";
			feedItemDao.updateRaw(sql, articleStatus.toString(), ArticleStatusEnum.DownloadCompleted.toString());
		}
		
		return null;

	}
}
