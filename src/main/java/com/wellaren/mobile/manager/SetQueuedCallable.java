/*
 * Sets or clears one item's IsQueued flag by raw UPDATE, writing "1" for true and "0" for false;
 * call() returns null.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.FeedItem;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class SetQueuedCallable implements Callable {
	private DataManager manager;
	private final boolean queued;
	private final FeedItem feedItem;

	SetQueuedCallable(DataManager manager, boolean queued, FeedItem feedItem) {
		this.manager = manager;
		this.queued = queued;
		this.feedItem = feedItem;
	}

	/**
	 * Only the flag changes: QueueOrder is written by UpdateQueueOrderCallable, and no feed-change
	 * notice is sent here.
	 */
	@Override
	public final Object call() throws SQLException {
		// Update FeedItem
		manager.databaseHelper.getFeedItemDao().updateRaw(
				"UPDATE FeedItem SET IsQueued = ? WHERE FeedItemId = ?",
				queued == false ? "0" : "1",
				String.valueOf(feedItem.getFeedItemId()));
		return null;
	}
}
