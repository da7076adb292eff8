/*
 * Runs on PlayListActivity: shows its progress, clears the queued flag of every item in the data
 * manager's feed item list in the background, then hides progress and reloads the playlist.
 */
package com.wellaren.mobile.activity;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

/** Takes every item off the playlist, then reloads the list. */
final class ClearPlaylistTask extends BackgroundTask {
	private PlayListActivity activity;

	ClearPlaylistTask(PlayListActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.showProgress();
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			// A failure on one item ends the loop: items already cleared stay cleared, the error
			// is logged and the reload still runs.
			for (FeedItem item : activity.appContext.dataManager.getFeedItemList())
				activity.appContext.dataManager.setQueued(item, false);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		activity.hideProgress();
		// The list is reloaded rather than edited in place, so it shows the stored state.
		activity.reloadPlaylist();
	}
}
