package com.wellaren.mobile.activity;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

final class PlayListRemoveTask extends BackgroundTask {
	private FeedItem feedItem;
	private PlayListActivity activity;

	public PlayListRemoveTask(PlayListActivity con, FeedItem feedItem) {
		super();
		this.activity = con;
		this.feedItem = feedItem;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			// Counts are updated after the removal so the feed's totals include it. onPostExecute
			// removes the item from the adapter even if this threw.
			activity.appContext.dbManager.removeFromPlayList(feedItem);
			activity.appContext.dbManager.updateFeedCounts(feedItem.getFeed().getFeedId());
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		activity.showBackgroundProgress();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		try {
			activity.listAdapter.remove(feedItem);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		activity.updateTitle();
		activity.hideBackgroundProgress();
	}
}
