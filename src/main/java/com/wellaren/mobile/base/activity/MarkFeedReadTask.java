/*
 * Marks a whole feed as read in the background. The first Feed argument has its unread count set
 * to zero in memory and in the store, and the feed id is returned. Progress is shown before the
 * work and hidden after it, and the feed list is reloaded in onPostExecute.
 */
package com.wellaren.mobile.base.activity;

import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

final class MarkFeedReadTask extends BackgroundTask {
	private BaseFeedActivity activity;
	
    MarkFeedReadTask(BaseFeedActivity activity) {
    	this.activity = activity;
    }

    private Long markFeedRead(Feed... params) {
        // Callers pass a Feed[] as the varargs array, which lets doInBackground cast params to
        // Feed[]; only the first element is used.
        final Feed feed = params[0];
        try {
        	feed.setUnreadCount(0L);
        	activity.appContext.dataManager.markFeedRead(feed.getFeedId());        	
        } catch (Exception ex) {
        	ErrorLogger.log(ex);
        }        
        return feed.getFeedId();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return markFeedRead((Feed[])params);
    }

    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    	
    	activity.showProgress();
    }
    
    @Override
    protected void onPostExecute(Object result) {
    	super.onPostExecute(result);
    	
    	activity.reloadFeeds();
    	activity.hideProgress();
    }
}
