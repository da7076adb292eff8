/*
 * Marks one item read or unread, stamps ReadDate, and then notifies the manager that the item's
 * feed changed.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.FeedItem;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class SetReadCallable implements Callable {
	private DataManager manager;
	private final boolean read;
	private final FeedItem feedItem;

	SetReadCallable(DataManager manager, boolean read, FeedItem feedItem) {
		this.manager = manager;
		this.read = read;
		this.feedItem = feedItem;
	}

	/**
	 * ReadDate gets SQLite's strftime('%s','now'), the current Unix time in seconds, whether read
	 * is true or false.
	 */
	@Override
	public final Object call() throws SQLException {
		// Update FeedItem
		manager.databaseHelper
				.getFeedItemDao()
				.updateRaw(
						"UPDATE FeedItem SET IsRead = ?, ReadDate = strftime('%s','now') WHERE FeedItemId = ?",
						read == false ? "0" : "1",
						String.valueOf(feedItem.getFeedItemId()));
		// feedItem.getFeed() must be non-null here; if it is null the update has already been
		// written and only the notice throws.
		manager.notifyFeedChanged(feedItem.getFeed().getFeedId());
		return null;
	}
}
