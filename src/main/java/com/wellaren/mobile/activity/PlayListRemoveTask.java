/*
 * Takes one feed item off the play queue. The background step clears the stored queued flag,
 * mirrors it on the item and recounts the counts of its feed. The UI step then updates the list
 * according to the current play mode, refreshes the title and hides progress.
 */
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
			// Storage is updated before the in-memory flag, and counts are recomputed for the
			// item's own feed, so the item must have its feed set.
			activity.appContext.dataManager.setQueued(feedItem, false);
			feedItem.setIsQueued(false);
			activity.appContext.dataManager.updateFeedCounts(feedItem.getFeed().getFeedId());
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		activity.showProgress();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		try {
			// The podcast list keeps the row; only its queued mark changes.
			if (PlayListActivity.playMode == PlayMode.PlayList)
				activity.listAdapter.remove(feedItem);
			else
				activity.listAdapter.notifyDataSetChanged();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		activity.updateTitle();
		activity.hideProgress();
	}
}
