/*
 * Writes one item's Thumbnail column by raw UPDATE. Unlike SaveAllThumbnailsCallable it has no
 * null check, so a null thumbnail is bound as is.
 */
package com.wellaren.mobile.manager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class SetThumbnailCallable implements Callable {
	private DataManager manager;
	private final String thumbnail;
	private final Long feedItemId;

	SetThumbnailCallable(DataManager manager, String thumbnail, Long feedItemId) {
		this.manager = manager;
		this.thumbnail = thumbnail;
		this.feedItemId = feedItemId;
	}

	@Override
	public final Object call() throws SQLException {
		manager.databaseHelper
				.getFeedItemDao()
				.updateRaw(
						"UPDATE FeedItem SET Thumbnail = ? WHERE FeedItemId = ?",
						thumbnail, String.valueOf(feedItemId));
		return null;
	}
}
