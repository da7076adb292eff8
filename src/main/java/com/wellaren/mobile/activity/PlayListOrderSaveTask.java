/*
 * Copies the adapter's rows in display order before starting, then passes the copy to
 * updateQueueOrder in the background.
 */
package com.wellaren.mobile.activity;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

/** Saves the queue order of every row, as the drop listener numbered them. */
final class PlayListOrderSaveTask extends BackgroundTask {
	private PlayListActivity activity;
	/**
	 * Owned by this task and filled once, so each run saves the order as it stood when the task
	 * started.
	 */
	private final List<FeedItem> rows = new ArrayList<FeedItem>();

	PlayListOrderSaveTask(PlayListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// The rows are read on the UI thread, where the adapter changes.
		for (int i = 0; i < activity.listAdapter.getCount(); i++)
			rows.add((FeedItem) activity.listAdapter.getItem(i));
		activity.showProgress();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// A failed save is only logged; the list on screen keeps its new order either way.
		try {
			activity.appContext.dataManager.updateQueueOrder(rows);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		activity.hideProgress();
	}
}
