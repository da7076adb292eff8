/*
 * Saves the enclosure duration for one feed item by id, binding both values as strings.
 * PlaybackProgressUpdater reads this value back as the seek bar maximum when nothing is playing. A
 * null duration fails at toString before any SQL runs.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.FeedItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.concurrent.Callable;

final class UpdateEnclosureDurationTask implements Callable<Void> {
	private final Integer enclosureDuration;
	private final Long feedItemId;
	private DataManager feedManager;
	
	UpdateEnclosureDurationTask(DataManager feedManager, Integer enclosureDuration, Long feedItemId)	{
		this.feedManager = feedManager;		
		this.enclosureDuration = enclosureDuration;
		this.feedItemId = feedItemId;
	}
	
	@Override
	public Void call() throws SQLException {
		Dao<FeedItem, Long> feedItemDao = feedManager.databaseHelper
				.getFeedItemDao();

		String sql = "UPDATE FeedItem SET EnclosureDuration = ? WHERE FeedItemId = ?";

		feedItemDao.updateRaw(sql, enclosureDuration.toString(),
				String.valueOf(feedItemId));

		return null;

	}
}
