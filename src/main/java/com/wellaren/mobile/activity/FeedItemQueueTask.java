/*
 * Toggles whether the detail activity's current feed item is queued and saves the new state
 * through dataManager in the background. On the UI thread it then shows or hides the playlist
 * marker on the selected gallery view and tells the user whether the item was added or removed.
 */
package com.wellaren.mobile.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.meecel.feedreader.RssDemonWhiteAd.R;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

final class FeedItemQueueTask extends BackgroundTask {
	private FeedItemDetailActivity activity;

	FeedItemQueueTask(FeedItemDetailActivity conFeedItemDetailActivity) {
		this.activity = conFeedItemDetailActivity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			// The flag is flipped on the item first, and the flipped value is what setQueued
			// stores.
			activity.feedItem.setIsQueued(!activity.feedItem.getIsQueued());
			activity.appContext.dataManager
					.setQueued(activity.feedItem,
							activity.feedItem.getIsQueued());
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
		try {
			ImageView imgPlayList = (ImageView) activity.itemGallery
					.getSelectedView()
					.findViewById(R.id.feeditem_detail_playlist);
			// Items without an enclosure link never show the playlist marker and get no toast,
			// whatever their queued state.
			if (activity.feedItem.getEnclosureLink() != null) {
				if (activity.feedItem.getIsQueued()) {
					Toast
							.makeText(activity.appContext, R.string.playlist_added, Toast.LENGTH_LONG).show();
					imgPlayList
							.setVisibility(View.VISIBLE);
				} else {
					Toast
							.makeText(activity.appContext, R.string.playlist_removed, Toast.LENGTH_LONG).show();
					imgPlayList
							.setVisibility(View.GONE);
				}
			} else {
				imgPlayList
						.setVisibility(View.GONE);
			}
			activity.hideBackgroundProgress();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
