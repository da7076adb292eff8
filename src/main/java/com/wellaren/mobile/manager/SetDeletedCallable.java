/*
 * Soft-deletes one item by setting IsDeleted, then tells the manager that its feed changed; rows
 * flagged this way are the ones DeleteDeletedItemsCallable and ClearFeedCacheCallable delete.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.FeedItem;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class SetDeletedCallable implements Callable {
	private DataManager manager;
	private final boolean deleted;
	private final FeedItem feedItem;

	SetDeletedCallable(DataManager manager, FeedItem feedItem) {
		this.manager = manager;
		// deleted is fixed at true, so the statement always writes "1".
		this.deleted = true;
		this.feedItem = feedItem;
	}

	@Override
	public final Object call() throws SQLException {
		// Update FeedItem
		manager.databaseHelper
				.getFeedItemDao()
				.updateRaw(
						"UPDATE FeedItem SET IsDeleted = ? WHERE FeedItemId = ?",
						deleted == false ? "0" : "1",
						String.valueOf(feedItem.getFeedItemId()));
		// The notice follows the update, so the flag is already stored when it is sent.
		manager.notifyFeedChanged(feedItem.getFeed().getFeedId());
		return null;
	}
}
