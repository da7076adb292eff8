/*
 * Sets or clears one item's IsStar flag by raw UPDATE keyed by FeedItemId, "1" for true and "0"
 * for false; call() returns null. IsStar = 1 is what the -3 branch of
 * SetFeedEnclosureStatusCallable selects.
 */
package com.wellaren.mobile.manager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class SetStarredCallable implements Callable {
	private DataManager manager;
	private final boolean starred;
	private final long feedItemId;

	SetStarredCallable(DataManager manager, boolean starred, long feedItemId) {
		this.manager = manager;
		this.starred = starred;
		this.feedItemId = feedItemId;
	}

	@Override
	public final Object call() throws SQLException {
		// Update FeedItem
		manager.databaseHelper
				.getFeedItemDao()
				.updateRaw(
						"UPDATE FeedItem SET IsStar = ? WHERE FeedItemId = ?",
						starred == false ? "0" : "1", String.valueOf(feedItemId));
		return null;
	}
}
