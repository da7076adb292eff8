/*
 * Writes the Thumbnail column for each FeedItem in a list, one raw UPDATE per item keyed by
 * FeedItemId; call() returns null.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.FeedItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

final class SaveAllThumbnailsCallable implements Callable {
	private DataManager manager;
	private final List feedItems;

	SaveAllThumbnailsCallable(DataManager manager, List feedItems) {
		this.manager = manager;
		this.feedItems = feedItems;
	}

	@Override
	public final Object call() throws SQLException {
		Dao ormAdapter = manager.databaseHelper.getFeedItemDao();
		for (Object object : feedItems) {
			// Each element is cast to FeedItem, so any other type throws ClassCastException.
			FeedItem feedItem = (FeedItem) object;

			// Items without a thumbnail are skipped, leaving their stored column untouched.
			if (feedItem.getThumbnail() != null) {
				ormAdapter
						.updateRaw(
								"UPDATE FeedItem SET Thumbnail = ? WHERE FeedItemId = ?",
								feedItem.getThumbnail(),
								String.valueOf(feedItem.getFeedItemId()));
			}
		}
		return null;
	}
}
