/*
 * Refreshes feed data in the background for whichever child activity the main activity currently
 * shows, with progress shown, and then tells that child to start loading again.
 */
package com.wellaren.mobile.activity;

import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

final class MainActivityRefreshTask extends BackgroundTask {

	private MainActivity activity;

	MainActivityRefreshTask(MainActivity con) {
		this.activity = con;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			// When the current child is SourceActivity every feed is refreshed; any other child
			// refreshes only appContext.selectedCategory.
			if (activity.getCurrentActivity().getClass() == SourceActivity.class) {
				activity.appContext.dataManager.refreshAll();
			} else {
				activity.appContext.dataManager.refreshCategory(activity.appContext.selectedCategory);
			}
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
		((FeedIntentHandler) activity.getCurrentActivity()).startLoading();
		activity.hideBackgroundProgress();
	}
}
