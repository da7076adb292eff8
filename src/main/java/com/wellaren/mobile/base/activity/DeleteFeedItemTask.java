/*
 * Deletes one feed item in the background. onPreExecute shows progress, doInBackground deletes the
 * item through the data manager, and onPostExecute removes it from the list adapter, refreshes the
 * title and hides progress.
 */
package com.wellaren.mobile.base.activity;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

final class DeleteFeedItemTask extends BackgroundTask {
	private BaseFeedItemActivity activity;
	private FeedItem feedItem;

	public DeleteFeedItemTask(BaseFeedItemActivity activity, FeedItem item) {
		this.activity = activity;
		this.feedItem = item;
	}

	private Void deleteFeedItem() {
		try {
			activity.appContext.dataManager.deleteFeedItem(this.feedItem);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return null;
	}

	@Override
    protected Object doInBackground(Object... params) {
        return deleteFeedItem();
    }

    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    	
    	activity.showProgress();
    }
    
    @Override
    protected void onPostExecute(Object result) {
    	super.onPostExecute(result);
    	
    	// A failed store delete is only logged, so the item is still removed from the adapter
    	// here.
    	try {
    		activity.adapter.remove(feedItem);
    	} catch (Exception ex) {
    		ErrorLogger.log(ex);
    	}
    	
    	activity.updateTitle();
    	activity.hideProgress();
    }
	
	
}
