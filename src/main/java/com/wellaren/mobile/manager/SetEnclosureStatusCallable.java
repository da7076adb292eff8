/*
 * Writes one item's EnclosureStatus as the enum constant's toString() text, through a raw UPDATE
 * keyed by FeedItemId.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class SetEnclosureStatusCallable implements Callable {
	private DataManager manager;
	private final EnclosureStatusEnum enclosureStatus;
	private final Long feedItemId;

	SetEnclosureStatusCallable(DataManager manager,
			EnclosureStatusEnum enclosureStatus, Long feedItemId) {
		this.manager = manager;
		this.enclosureStatus = enclosureStatus;
		this.feedItemId = feedItemId;
	}

	/**
	 * Unlike the feed and category variants, this overwrites any current status, DownloadCompleted
	 * included; a null status throws NullPointerException before the update.
	 */
	@Override
	public final Object call() throws SQLException {
		// Update FeedItem
		manager.databaseHelper
				.getFeedItemDao()
				.updateRaw(
						"UPDATE FeedItem SET EnclosureStatus = ? WHERE FeedItemId = ?",
						enclosureStatus.toString(), String.valueOf(feedItemId));
		return null;
	}
}
