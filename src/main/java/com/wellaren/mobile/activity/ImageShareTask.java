/*
 * Exports every cached image of the viewed feed item through exportManager and opens the one the
 * viewer is showing in an external image viewer. doInBackground clears earlier exports, copies
 * each existing cached file under a numbered name and records the name of the displayed image.
 * onPostExecute then launches an ACTION_VIEW intent with read permission for that file's uri, or
 * shows an error toast, and finishes the viewer either way.
 */
package com.wellaren.mobile.activity;

import android.content.Intent;
import android.widget.Toast;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.FileCache;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.util.List;

final class ImageShareTask extends BackgroundTask {

	private ImageViewerActivity activity;
	private boolean found = false;
	/**
	 * Export name of the displayed image; non-null only when that image existed in the cache and
	 * was exported.
	 */
	private String pngName = null;

	ImageShareTask(ImageViewerActivity con) {
		this.activity = con;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			FeedItem feedItem = this.activity.appContext.dataManager.getFeedItem(this.activity.feedItemId);
			List<FileCache> fileCaches = this.activity.appContext.dataManager.getFileCaches(feedItem
					.getCacheGuid());
			this.activity.appContext.exportManager.clear();

			// Advances only for files that exist, so prefixes stay consecutive: with three cache
			// entries whose second is missing, the exports get 000 and 001.
			int counter = 0;
			for (FileCache fileCache : fileCaches) {
				if (this.activity.appContext.fileStorage.exists(fileCache.getFileCacheName(),
						this.activity.appContext.settings.getCacheLocation())) {
					// Zero-padded to three digits, so counter 7 gives 007; this keeps cache-list
					// order and makes names unique even when two entries share a file name.
					String counterStr = String.format("%03d", counter);
					this.activity.appContext.exportManager.exportFile(
							this.activity.appContext.fileStorage, fileCache
									.getFileCacheName(), counterStr
									+ fileCache.getFileCacheName() + ".png");
					if (this.activity.imageName.equals(fileCache.getFileCacheName())) {
						this.pngName = counterStr
								+ fileCache.getFileCacheName() + ".png";
					}
					counter++;
				}
			}
			if (this.pngName != null) {
				found = true;
			} else {
				found = false;
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
			// Any failure, including a feed item that cannot be found, is reported as not found.
			found = false;
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (found) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(
					this.activity.appContext.exportManager.getUri(this.pngName),
					"image/*");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(intent);
		} else {
			Toast.makeText(this.activity.appContext,
					R.string.standard_error_message,
					Toast.LENGTH_LONG).show();
		}
		activity.finish();
	}
}
