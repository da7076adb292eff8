/*
 * Writes a new ArticleStatus, in its toString form, for one feed item by id. Unlike the category
 * and feed variants, there is no DownloadCompleted guard, so a completed item can be moved to any
 * status. No counts are refreshed.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.ArticleStatusEnum;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class UpdateArticleStatusTask implements Callable<Void> {
	private final ArticleStatusEnum articleStatus;
	private final Long feedItemId;
	private DataManager feedManager;
	
	UpdateArticleStatusTask(DataManager feedManager, ArticleStatusEnum articleStatus, Long feedItemId)	{
		this.feedManager = feedManager;		
		this.articleStatus = articleStatus;
		this.feedItemId = feedItemId;
	}
	
	@Override
	public Void call() throws SQLException {
		Dao<FeedItem, Long> feedItemDao = feedManager.databaseHelper
				.getFeedItemDao();

		String sql = "UPDATE FeedItem SET ArticleStatus = ? WHERE FeedItemId = ?";

		feedItemDao.updateRaw(sql, articleStatus.toString(),
				String.valueOf(feedItemId));

		return null;

	}
}
