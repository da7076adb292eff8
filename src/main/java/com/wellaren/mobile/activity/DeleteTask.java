/*
 * Runs on PlayListActivity: deletes the item through the data manager in the background, then
 * drops its row, shows the empty text when no rows remain, updates the title and hides progress.
 */
package com.wellaren.mobile.activity;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

/** Deletes an item (PlayListActivity has flagged it already) and drops its row. */
final class DeleteTask extends BackgroundTask {
	private PlayListActivity activity;
	private FeedItem feedItem;

	DeleteTask(PlayListActivity activity, FeedItem feedItem) {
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
			activity.appContext.dataManager.deleteFeedItem(feedItem);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			// The row is removed even if the delete threw, since the background step only logs the
			// error.
			activity.listAdapter.remove(feedItem);
			activity.emptyText.setVisibility(activity.listAdapter.getCount() == 0 ? android.view.View.VISIBLE : android.view.View.GONE);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		// Outside the try, so the title and progress are updated even if removing the row fails.
		activity.updateTitle();
		activity.hideProgress();
	}
}
