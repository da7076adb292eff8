/*
 * Runs syncSource for one FeedSource off the UI thread, bracketed by the search screen's progress
 * calls.
 */
package com.wellaren.mobile.activity;

import android.widget.Toast;

import com.wellaren.mobile.model.FeedSource;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

/**
 * Subscribes to or unsubscribes from one search result.
 */
final class ManageSourceSubscribeTask extends BackgroundTask {
	private final ManageSourceSearchActivity activity;
	private final FeedSource source;
	/**
	 * Set in doInBackground when syncSource throws; read afterwards to decide whether to show the
	 * error toast.
	 */
	private boolean failed = false;

	ManageSourceSubscribeTask(ManageSourceSearchActivity activity, FeedSource source) {
		this.activity = activity;
		this.source = source;
	}

	@Override
	protected void onPreExecute() {
		activity.showBackgroundProgress();
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			activity.appContext.dataManager.syncSource(source);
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
		// Runs on success and failure alike, so each show in onPreExecute is matched and the
		// shared counter stays balanced.
		activity.hideBackgroundProgress();
	}
}
