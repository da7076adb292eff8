/*
 * Runs the file removal and the status change off the UI thread, then tells the user and redraws
 * the list.
 */
package com.wellaren.mobile.activity;

import android.widget.Toast;

import com.meecel.feedreader.RssDemonWhiteAd.R;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FeedItem.EnclosureStatusEnum;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

/** Drops the downloaded podcast file and makes the enclosure pending, for the next update. */
final class ReDownloadFeedItemTask extends BackgroundTask {
	private PlayListActivity activity;
	private FeedItem feedItem;

	ReDownloadFeedItemTask(PlayListActivity activity, FeedItem feedItem) {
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
			// Both steps use identifiers taken from the item: its enclosure link MD5 for the file
			// and its id for the stored status.
			activity.appContext.fileStorage.deletePodcastFile(feedItem.getEnclosureLinkMD5());
			activity.appContext.dataManager.updateEnclosureStatus(feedItem.getFeedItemId(),
					EnclosureStatusEnum.DownloadPending);
			// The in-memory item changes only after the stored status is updated, so the redraw
			// shows pending only when both steps above succeeded.
			feedItem.setEnclosureStatus(EnclosureStatusEnum.DownloadPending);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		Toast.makeText(activity.appContext, R.string.download_podcast_hint, Toast.LENGTH_LONG).show();
		// Redraws the rows on the UI thread from the item as it now is.
		activity.listAdapter.notifyDataSetChanged();
		activity.hideProgress();
	}
}
