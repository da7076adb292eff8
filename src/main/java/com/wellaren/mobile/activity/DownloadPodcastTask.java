/*
 * Runs on PlayListActivity. The new enclosure status is chosen on the UI thread before the
 * background step stores it, and the toast afterwards depends on that chosen status.
 */
package com.wellaren.mobile.activity;

import android.widget.Toast;

import com.meecel.feedreader.RssDemonWhiteAd.R;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

/**
 * Download and undownload: a pending enclosure goes back to none, any other becomes pending, so
 * the next update downloads it.
 */
final class DownloadPodcastTask extends BackgroundTask {
	private PlayListActivity activity;
	private FeedItem feedItem;
	private EnclosureStatusEnum status;

	DownloadPodcastTask(PlayListActivity activity, FeedItem feedItem) {
		this.activity = activity;
		this.feedItem = feedItem;
	}

	@Override
	protected void onPreExecute() {
		// Chosen from the item's current status: DownloadPending becomes None, and anything else,
		// e.g. None, becomes DownloadPending.
		status = feedItem.getEnclosureStatus() == EnclosureStatusEnum.DownloadPending
				? EnclosureStatusEnum.None : EnclosureStatusEnum.DownloadPending;
		activity.showProgress();
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			activity.appContext.dataManager.updateEnclosureStatus(feedItem.getFeedItemId(), status);
			// The in-memory item changes only after the stored update has returned without error.
			feedItem.setEnclosureStatus(status);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Decided by the status chosen in onPreExecute, so the hint and the refresh happen even if
		// storing failed.
		if (status == EnclosureStatusEnum.DownloadPending)
			Toast.makeText(activity.appContext, R.string.download_podcast_hint, Toast.LENGTH_LONG).show();
		activity.listAdapter.notifyDataSetChanged();
		activity.hideProgress();
	}
}
