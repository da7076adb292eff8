/*
 * Applies one feed import. When it is subscribed, a stored feed with the same link has its title
 * updated, and otherwise a new feed is created. When it is unsubscribed, each feed with that link
 * is deleted along with its items, and all counts are refreshed. Links are matched by exact string
 * equality against all stored feeds.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.model.FeedImport;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

final class UpdateFeedTask implements Callable<Void> {
	private final FeedImport feedImport;
	private DataManager feedManager;
	
	UpdateFeedTask(DataManager feedManager, FeedImport feedImport) {
		this.feedManager = feedManager;		
		this.feedImport = feedImport;
	}
	
	@Override
	public Void call() throws SQLException {
		Dao<Feed, Long> feedDao = feedManager.databaseHelper
				.getFeedDao();
		List<Feed> feeds = feedDao.queryForAll();
		
		if (feedImport.isSubscribed) {
			boolean addNewFeed = true;
			for(Feed feed : feeds) {
				if (feed.getLink().equals(feedImport.link)) {
					addNewFeed = false;
					// Any differing title overwrites the stored one here, unlike the bulk import,
					// which only fills in blank titles.
					if (!feed.getTitle().equals(feedImport.title))
					{
						feed.setTitle(feedImport.title);
						feedDao.update(feed);
					}
					break;
				}
			}
			if (addNewFeed)
			{
				// Unlike the bulk import, no category or encoding is set on the new feed.
				Feed feed = new Feed();
				feed.setTitle(feedImport.title);
				feed.setLink(feedImport.link);
				feed.setIsDownloadNewArticle(feedImport.isDownloadNewArticle);
				feed.setIsDownloadNewEnclosure(feedImport.isDownloadNewEnclosure);
				feed.setCacheGuid(UUID.randomUUID().toString());
				feedDao.create(feed);
			}
		}
		else {
			for (Feed feed : feeds) {
				if (feed.getLink().equals(feedImport.link)) {
					feedDao.delete(feed);

					// delete feed item
					Dao<FeedItem, Long> feedItemDao = feedManager.databaseHelper
							.getFeedItemDao();
					// Items are fetched by FeedId and deleted one by one after the feed row is
					// removed, and the count refresh runs once per matching feed.
					List<FeedItem> deleteFeedItems = feedItemDao
							.queryForEq("FeedId", feed.getFeedId());

					for (FeedItem feedItem : deleteFeedItems)
						feedItemDao.delete(feedItem);

					feedManager.refreshAllCounts();
				}
			}
		}
		
		return null;
		
	}
}
