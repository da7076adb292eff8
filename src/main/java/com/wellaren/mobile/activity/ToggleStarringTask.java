/*
 * Stores the flipped star in the background and afterwards redraws the rows on the UI thread.
 */
package com.wellaren.mobile.activity;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

/** Flips the star of an item and redraws its row. */
final class ToggleStarringTask extends BackgroundTask {
	private PlayListActivity activity;
	private FeedItem feedItem;

	ToggleStarringTask(PlayListActivity activity, FeedItem feedItem) {
		this.activity = activity;
		this.feedItem = feedItem;
	}

	@Override
	protected void onPreExecute() {
		activity.showProgress();
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			boolean star = !feedItem.getIsStar();
			activity.appContext.dataManager.setStarred(feedItem.getFeedItemId().longValue(), star);
			// Updated only after setStarred returns, so a failed store leaves the item showing its
			// old star.
			feedItem.setIsStar(star);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Also runs after an error, so the progress shown in onPreExecute always ends.
		activity.listAdapter.notifyDataSetChanged();
		activity.hideProgress();
	}
}
