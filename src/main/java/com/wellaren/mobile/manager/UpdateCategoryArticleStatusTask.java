/*
 * Sets ArticleStatus for every item of every feed in a category in one UPDATE, finding the feeds
 * through a subquery on Feed.CategoryId. Rows already at DownloadCompleted are left as they are,
 * so a finished download is not reset.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.ArticleStatusEnum;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class UpdateCategoryArticleStatusTask implements Callable<Void> {
	private final Category category;
	private final ArticleStatusEnum articleStatus;
	private DataManager feedManager;
	
	UpdateCategoryArticleStatusTask(DataManager feedManager, ArticleStatusEnum articleStatus, Category category)	{
		this.feedManager = feedManager;		
		this.articleStatus = articleStatus;
		this.category = category;
	}
	
	@Override
	public Void call() throws SQLException {
		Dao<FeedItem, Long> feedItemDao = feedManager.databaseHelper
				.getFeedItemDao();

		// The third parameter binds DownloadCompleted for the "<>" test, and the category id is
		// taken from the passed object.
		String sql = "UPDATE FeedItem SET ArticleStatus = ? WHERE FeedId IN (SELECT FeedId FROM Feed WHERE CategoryId = ?) AND ArticleStatus <> ?";

		feedItemDao.updateRaw(
				sql, articleStatus.toString(), String.valueOf(category.getCategoryId()), ArticleStatusEnum.DownloadCompleted.toString());
		
		return null;

	}
}
