/*
 * Stores one item's enclosure length through a raw UPDATE keyed by FeedItemId; call() returns
 * null.
 */
package com.wellaren.mobile.manager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class SetEnclosureLengthCallable implements Callable {
	private DataManager manager;
	private final Integer enclosureLength;
	private final Long feedItemId;

	SetEnclosureLengthCallable(DataManager manager, Integer enclosureLength, Long feedItemId) {
		this.manager = manager;
		this.enclosureLength = enclosureLength;
		this.feedItemId = feedItemId;
	}

	/**
	 * A null enclosureLength makes toString() throw NullPointerException before any SQL runs;
	 * otherwise the length is sent as decimal text, 1048576 as "1048576".
	 */
	@Override
	public final Object call() throws SQLException {
		// Update FeedItem
		manager.databaseHelper
				.getFeedItemDao()
				.updateRaw(
						"UPDATE FeedItem SET EnclosureLength = ? WHERE FeedItemId = ?",
						enclosureLength.toString(), String.valueOf(feedItemId));
		return null;
	}
}
