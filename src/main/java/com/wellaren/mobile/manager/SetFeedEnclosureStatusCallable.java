/*
 * Sets one enclosure status on a group of items chosen by the feed's id, skipping items already
 * DownloadCompleted and items with no EnclosureLink. A non-negative id selects that feed's own
 * items. The ids -1, -2, -3 and -4 select items published within the last day, unread items,
 * starred items and all items. Any other negative id changes nothing.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.Callable;

final class SetFeedEnclosureStatusCallable implements Callable {
	private DataManager manager;
	private final Feed feed;
	private final EnclosureStatusEnum enclosureStatus;

	SetFeedEnclosureStatusCallable(DataManager manager, Feed feed,
			EnclosureStatusEnum enclosureStatus) {
		this.manager = manager;
		this.feed = feed;
		this.enclosureStatus = enclosureStatus;
	}

	@Override
	public final Object call() throws SQLException {
		Dao feedItemDao = manager.databaseHelper.getFeedItemDao();
		if (feed.getFeedId() >= 0) {
			feedItemDao
					.updateRaw("UPDATE FeedItem SET EnclosureStatus = ? WHERE FeedId = ? AND EnclosureStatus <> ? AND EnclosureLink IS NOT NULL",
							enclosureStatus.toString(),
							String.valueOf(feed.getFeedId()),
							EnclosureStatusEnum.DownloadCompleted.toString());
		} else if (feed.getFeedId() == -1) {
			// 1000 * 24 * 60 * 60 is 86,400,000 ms, one day, and fits in int before the cast; a
			// clock reading of 1,700,000,000,000 ms gives a cutoff of 1,699,913,600,000.
			long yesterdayMilliseconds = new Date().getTime()
					- (long) (1000 * 24 * 60 * 60);
			feedItemDao
					.updateRaw("UPDATE FeedItem SET EnclosureStatus = ? WHERE EnclosureStatus <> ? AND PubDate > ? AND EnclosureLink IS NOT NULL",
							enclosureStatus.toString(),
							EnclosureStatusEnum.DownloadCompleted.toString(),
							String.valueOf(yesterdayMilliseconds));
		} else if (feed.getFeedId() == -2) {
			// IsRead = 0 limits this group to unread items.
			feedItemDao
					.updateRaw("UPDATE FeedItem SET EnclosureStatus = ? WHERE EnclosureStatus <> ? AND IsRead = 0 AND EnclosureLink IS NOT NULL",
							enclosureStatus.toString(),
							EnclosureStatusEnum.DownloadCompleted.toString());
		} else if (feed.getFeedId() == -3) {
			feedItemDao
					.updateRaw("UPDATE FeedItem SET EnclosureStatus = ? WHERE EnclosureStatus <> ? AND IsStar = 1 AND EnclosureLink IS NOT NULL",
							enclosureStatus.toString(),
							EnclosureStatusEnum.DownloadCompleted.toString());
		} else if (feed.getFeedId() == -4) {
			// -4 adds no extra filter, so every item with an enclosure not yet downloaded changes.
			feedItemDao
					.updateRaw("UPDATE FeedItem SET EnclosureStatus = ? WHERE EnclosureStatus <> ? AND EnclosureLink IS NOT NULL",
							enclosureStatus.toString(),
							EnclosureStatusEnum.DownloadCompleted.toString());
		}
		return null;
	}
}
