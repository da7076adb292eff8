/*
 * Sets one enclosure status on every item whose feed belongs to the given category, in a single
 * raw UPDATE; call() returns null.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class SetCategoryEnclosureStatusCallable implements Callable {
	private DataManager manager;
	private final EnclosureStatusEnum enclosureStatus;
	private final Category category;

	SetCategoryEnclosureStatusCallable(DataManager manager,
			EnclosureStatusEnum enclosureStatus, Category category) {
		this.manager = manager;
		this.enclosureStatus = enclosureStatus;
		this.category = category;
	}

	@Override
	public final Object call() throws SQLException {
		// Items already DownloadCompleted keep that status. With category 5, only items of feeds
		// whose CategoryId is 5 and whose status is not DownloadCompleted change. Unlike the
		// per-feed callable, items without an EnclosureLink are included.
		manager.databaseHelper
				.getFeedItemDao()
				.updateRaw(
						"UPDATE FeedItem SET EnclosureStatus = ? WHERE FeedId IN (SELECT FeedId FROM Feed WHERE CategoryId = ?) AND EnclosureStatus <> ?",
						enclosureStatus.toString(),
						String.valueOf(category.getCategoryId()),
						EnclosureStatusEnum.DownloadCompleted.toString());
		return null;
	}
}
