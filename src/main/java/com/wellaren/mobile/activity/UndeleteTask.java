/*
 * Restores deleted items through dataManager in the background while the main activity shows
 * progress, then shows the undelete hint toast. The toast appears even if the restore threw, since
 * the exception is only logged.
 */
package com.wellaren.mobile.activity;

import android.widget.Toast;

import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

final class UndeleteTask extends BackgroundTask {
	private MainActivity activity;

	public UndeleteTask(MainActivity conFeedHomeActivity) {
		this.activity = conFeedHomeActivity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			activity.appContext.dataManager.restoreDeletedItems();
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
		Toast
				.makeText(activity.appContext,
						R.string.undelete_hint,
						Toast.LENGTH_LONG).show();
		activity.hideBackgroundProgress();
	}
}
