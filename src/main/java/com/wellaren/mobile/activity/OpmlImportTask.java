/*
 * Opens the location as a download or as a local file and hands the stream to OpmlHandler. It then
 * marks every parsed subscription as subscribed and syncs it. The added count comes from the
 * stored feed total before and after, and onPostExecute turns it into a toast.
 */
package com.wellaren.mobile.activity;

import android.widget.Toast;

import com.wellaren.mobile.manager.DownloadUtils;
import com.wellaren.mobile.model.DownloadRequest;
import com.wellaren.mobile.model.DownloadResult;
import com.wellaren.mobile.model.FeedSubscription;
import com.wellaren.mobile.opml.OpmlHandler;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Reads an OPML file (a path on the device, or an http(s) URL), subscribes to each of its feeds and
 * reports how many feeds that added.
 */
final class OpmlImportTask extends BackgroundTask {
	private final ManageSourceActivity activity;
	private final String location;
	/**
	 * -1 means the import did not finish: a failed download or any exception leaves it at -1, and
	 * the error toast shows.
	 */
	private int count = -1;

	OpmlImportTask(ManageSourceActivity activity, String location) {
		this.activity = activity;
		this.location = location;
	}

	@Override
	protected void onPreExecute() {
		activity.showBackgroundProgress();
	}

	@Override
	protected Object doInBackground(Object... params) {
		DownloadResult result = null;
		InputStream in = null;
		try {
			// Only these two schemes are fetched over the network; anything else is treated as a
			// file path.
			if (location.startsWith("http://") || location.startsWith("https://")) {
				DownloadRequest request = new DownloadRequest();
				request.setUrl(location);
				result = activity.appContext.networkManager.download(request);
				if (!DownloadUtils.isSuccessful(result)) {
					return null;
				}
				in = result.body;
			} else {
				in = new FileInputStream(location.startsWith("file://") ? location.substring(7) : location);
			}
			List<FeedSubscription> subscriptions = new OpmlHandler().parse(in);
			int stored = activity.appContext.dataManager.getFeeds().size();
			for (FeedSubscription subscription : subscriptions) {
				subscription.setSubscribed(true);
				activity.appContext.dataManager.syncSubscription(subscription);
			}
			// A difference, not the parsed list size: e.g. 40 stored feeds before and 47 after
			// reports 7, however many the file listed.
			count = activity.appContext.dataManager.getFeeds().size() - stored;
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		} finally {
			// The stream and the download are closed on every path, including the early return
			// after a failed download.
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			DownloadUtils.close(result);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (count < 0) {
			Toast.makeText(activity, R.string.standard_error_message, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(activity, activity.getString(R.string.managesource_opml_imported, count), Toast.LENGTH_LONG).show();
		}
		activity.hideBackgroundProgress();
	}
}
