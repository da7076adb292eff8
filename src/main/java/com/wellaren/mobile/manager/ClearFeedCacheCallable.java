/*
 * Purges one feed's soft-deleted items and blanks that feed's StreamHash, HTTPLastModified and
 * HTTPETag columns, both through raw SQL on the FeedItem DAO; call() returns null.
 */
package com.wellaren.mobile.manager;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class ClearFeedCacheCallable implements Callable {
	private DataManager manager;
	private final Long feedId;

	ClearFeedCacheCallable(DataManager manager, Long feedId) {
		this.manager = manager;
		this.feedId = feedId;
	}

	@Override
	public final Object call() throws SQLException {
		Dao feedItemDao = manager.databaseHelper.getFeedItemDao();
		// feedId is bound as text; a null Long becomes the string "null" through
		// String.valueOf(Object).
		feedItemDao
				.updateRaw("DELETE FROM FeedItem WHERE IsDeleted = 1 AND FeedId=?",
						String.valueOf(feedId));
		feedItemDao
				.updateRaw("UPDATE Feed SET StreamHash = '', HTTPLastModified = '', HTTPETag = '' WHERE FeedId=?",
						String.valueOf(feedId));
		return null;
	}
}
