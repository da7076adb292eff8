/*
 * Saves the current playback position of one feed item's enclosure by id, binding both values as
 * strings. PlaybackProgressUpdater reads it back to place the seek bar when nothing is playing. A
 * null position fails at toString before the update.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.FeedItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class UpdateEnclosurePositionTask implements Callable<Void> {
	private final Integer enclosurePosition;
	private final Long feedItemId;
	private DataManager feedManager;
	
	UpdateEnclosurePositionTask(DataManager feedManager, Integer enclosurePosition, Long feedItemId)	{
		this.feedManager = feedManager;		
		this.enclosurePosition = enclosurePosition;
		this.feedItemId = feedItemId;
	}
	
	@Override
	public Void call() throws SQLException {
		Dao<FeedItem, Long> feedItemDao = feedManager.databaseHelper
				.getFeedItemDao();

		String sql = "UPDATE FeedItem SET EnclosureCurrentPosition = ? WHERE FeedItemId = ?";

		feedItemDao.updateRaw(sql, enclosurePosition.toString(),
				String.valueOf(feedItemId));

		return null;

	}
}
