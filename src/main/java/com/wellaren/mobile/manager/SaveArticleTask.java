/*
 * Stores the downloaded article text for one feed item and sets its ArticleStatus to
 * DownloadCompleted in the same UPDATE. The article, the enum's string form and the id are bound
 * as parameters. Only the database row changes; the passed FeedItem is not modified.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.ArticleStatusEnum;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class SaveArticleTask implements Callable<Void> {
	private final String article;
	private final FeedItem feedItem;
	private DataManager feedManager;
	
	SaveArticleTask(DataManager feedManager, String article, FeedItem feedItem)	{
		this.feedManager = feedManager;		
		this.article = article;
		this.feedItem = feedItem;
	}
	
	@Override
	public Void call() throws SQLException {
		Dao<FeedItem, Long> feedItemDao = feedManager.databaseHelper
				.getFeedItemDao();

		String sql = "UPDATE FeedItem SET Article = ?, ArticleStatus = ? WHERE FeedItemId = ?";

		feedItemDao.updateRaw(sql, article,
				ArticleStatusEnum.DownloadCompleted.toString(), String.valueOf(feedItem.getFeedItemId()));

		return null;
	}
}
