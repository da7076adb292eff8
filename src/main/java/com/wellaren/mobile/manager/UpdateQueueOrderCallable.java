/*
 * Persists the QueueOrder of each FeedItem in a list, one raw UPDATE per item keyed by FeedItemId;
 * call() returns null.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.FeedItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

final class UpdateQueueOrderCallable implements Callable {
	private DataManager manager;
	private final List feedItems;

	UpdateQueueOrderCallable(DataManager manager, List feedItems) {
		this.manager = manager;
		this.feedItems = feedItems;
	}

	@Override
	public final Object call() throws SQLException {
		Dao feedItemDao = manager.databaseHelper.getFeedItemDao();
		for (Object object : feedItems) {
			FeedItem feedItem = (FeedItem) object;
			// Both values are sent as text: queue order 3 for item 42 runs with "3" and "42". An
			// empty list issues no statements.
			feedItemDao.updateRaw(
					"UPDATE FeedItem SET QueueOrder = ? WHERE FeedItemId = ?",
					String.valueOf(feedItem.getQueueOrder()),
					String.valueOf(feedItem.getFeedItemId()));
		}
		return null;
	}
}
