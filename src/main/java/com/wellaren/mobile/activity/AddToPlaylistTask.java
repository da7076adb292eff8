/*
 * Runs on PlayListActivity: onPreExecute shows its progress, the background step gives the item
 * the next queue order and marks it queued, and onPostExecute toasts and refreshes the list. The
 * added field carries the outcome from the background step to onPostExecute, so an already queued
 * item gets no toast.
 */
package com.wellaren.mobile.activity;

import android.widget.Toast;

import com.meecel.feedreader.RssDemonWhiteAd.R;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.Collections;

/** Queues an item at the end of the playlist; an item already queued keeps its place. */
final class AddToPlaylistTask extends BackgroundTask {
	private PlayListActivity activity;
	private FeedItem feedItem;
	private boolean added;

	AddToPlaylistTask(PlayListActivity activity, FeedItem feedItem) {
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
			if (!feedItem.getIsQueued()) {
				// The new order is one past the highest order in the list, e.g. orders 0, 3 and 1
				// give 4; an empty list gives 0.
				int order = 0;
				for (FeedItem queued : activity.appContext.dataManager.getFeedItemList())
					order = Math.max(order, queued.getQueueOrder() + 1);
				feedItem.setQueueOrder(order);
				// The order is stored before the queued flag; if storing it throws, the item is
				// left unqueued and added stays false.
				activity.appContext.dataManager.updateQueueOrder(Collections.singletonList(feedItem));
				activity.appContext.dataManager.setQueued(feedItem, true);
				// The in-memory item is updated too, so the adapter shows it queued without a
				// reload.
				feedItem.setIsQueued(true);
				added = true;
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			if (added)
				Toast.makeText(activity.appContext, R.string.playlist_added, Toast.LENGTH_SHORT).show();
			if (activity.listAdapter != null)
				activity.listAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		// Outside the try, so the progress hides even when the toast or the refresh throws.
		activity.hideProgress();
	}
}
