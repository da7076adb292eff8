/*
 * On the positive button, deletes the feed from the data store, then removes it from the
 * activity's cached lists before reloading. It is removed from the first category holding a feed
 * with the same id (only when a category adapter exists) and from the flat feeds list.
 */
package com.wellaren.mobile.base.activity;

import android.content.DialogInterface;

import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.Feed;

final class DeleteFeedDialogListener implements DialogInterface.OnClickListener {
	private BaseFeedActivity activity;
	private final Feed feed;

	DeleteFeedDialogListener(BaseFeedActivity activity, Feed feed) {
		this.activity = activity;
		this.feed = feed;		
	}

	@Override
	public final void onClick(DialogInterface dialog, int buttonId) {

		switch (buttonId) {
		case DialogInterface.BUTTON_POSITIVE:
			activity.appContext.dataManager.deleteFeed(feed);
			
			if (activity.categoryAdapter != null) {
				if (activity.categories != null) {
					for (Category category : activity.categories) {
						// Matching is by id rather than by the stored object; the loop stops after
						// the first category that holds the feed.
						Feed feed = category.getFeedByFeedId(this.feed.getFeedId());
						if (feed != null) {
							category.getFeeds().remove(feed);
							break;
						}
					}					
				}
			}
			
			if (activity.feeds != null) {
				Feed feed = activity.findFeedByFeedId(this.feed.getFeedId());
				activity.feeds.remove(feed);				
			}
			
			activity.reloadFeeds();
			
			break;
		}
	}
}
