/*
 * Passes one FeedImport to the data manager's updateFeed in the background, with the subscription
 * screen's progress indicator shown meanwhile.
 */
package com.wellaren.mobile.activity;

import android.widget.Toast;

import com.wellaren.mobile.model.FeedImport;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

/**
 * Subscribes to or unsubscribes from one feed of the subscription list.
 */
final class ManageSourceUpdateTask extends BackgroundTask {
	private final ManageSourceActivity activity;
	private final FeedImport item;
	/**
	 * True only if updateFeed threw; the exception is logged and the user sees just a generic
	 * message.
	 */
	private boolean failed = false;

	ManageSourceUpdateTask(ManageSourceActivity activity, FeedImport item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	protected void onPreExecute() {
		activity.showBackgroundProgress();
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			activity.appContext.dataManager.updateFeed(item);
		} catch (Exception ex) {
			failed = true;
			ErrorLogger.log(ex);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (failed) {
			Toast.makeText(activity, R.string.standard_error_message, Toast.LENGTH_LONG).show();
		}
		// Always paired with the showBackgroundProgress call in onPreExecute, whatever the
		// outcome.
		activity.hideBackgroundProgress();
	}
}
