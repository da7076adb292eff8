/*
 * The mode is captured in onPreExecute, the matching list is copied into a new ArrayList in the
 * background, and onPostExecute installs it as items with a new PlayListAdapter only if the mode
 * has not changed.
 */
package com.wellaren.mobile.activity;

import android.view.View;

import com.wellaren.mobile.adapter.PlayListAdapter;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the list of the current mode: in PlayList mode the queued items by queue order, in
 * Podcast mode the items with an enclosure.
 */
final class LoadPlaylistTask extends BackgroundTask {
	private PlayListActivity activity;
	private PlayMode mode;

	LoadPlaylistTask(PlayListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// Read once on the UI thread, so the background load and the stale check use the same
		// value.
		mode = PlayListActivity.playMode;
		activity.showProgress();
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			if (mode == PlayMode.Podcast)
				return new ArrayList<FeedItem>(activity.appContext.dataManager.getPodcastItems());
			// Any mode other than Podcast loads the feed item list; the copy gives the activity a
			// list of its own.
			return new ArrayList<FeedItem>(activity.appContext.dataManager.getFeedItemList());
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		// A failed load returns null, which onPostExecute treats as nothing to install, so the old
		// list stays.
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			// A list of a mode that was left meanwhile is dropped: the load of the new mode follows.
			if (result != null && mode == PlayListActivity.playMode) {
				activity.items = (List) result;
				activity.listAdapter = new PlayListAdapter(activity, (List<FeedItem>) result);
				activity.playlistView.setAdapter(activity.listAdapter);
				activity.emptyText.setVisibility(activity.items.isEmpty() ? View.VISIBLE : View.GONE);
				activity.updateTitle();
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		// Runs for dropped and failed loads too, so every showProgress is matched.
		activity.hideProgress();
	}
}
