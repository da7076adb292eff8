/*
 * Runs the same two statements as ClearFeedCacheCallable without a FeedId filter: every FeedItem
 * row with IsDeleted = 1 is removed, then StreamHash, HTTPLastModified and HTTPETag are blanked on
 * every Feed row.
 */
package com.wellaren.mobile.manager;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class DeleteDeletedItemsCallable implements Callable {
	private DataManager manager;

	DeleteDeletedItemsCallable(DataManager manager) {
		this.manager = manager;
	}

	@Override
	public final Object call() throws SQLException {
		Dao feedItemDao = manager.databaseHelper.getFeedItemDao();
		feedItemDao.updateRaw("DELETE FROM FeedItem WHERE IsDeleted = 1");
		feedItemDao
		.updateRaw("UPDATE Feed SET StreamHash = '', HTTPLastModified = '', HTTPETag = ''");
		return null;
	}
}
