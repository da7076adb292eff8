/*
 * Marks one feed read off the UI thread. onPreExecute shows progress, doInBackground zeroes the
 * feed's counts and writes the read state, and onPostExecute reloads the feeds and hides progress.
 * The feed id comes back as the result, but onPostExecute does not use it.
 */
package com.wellaren.mobile.base.activity;

import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

final class MarkNonEmptyFeedReadTask extends BackgroundTask {
    private BaseFeedActivity activity;

    MarkNonEmptyFeedReadTask(BaseFeedActivity baseFeedActivity) {
        this.activity = baseFeedActivity;
    }

    private Long markFeedRead(Feed... params) {
        // Element 0 is read outside the try, so an empty params array throws out of the task
        // instead of being logged.
        Feed feed = params[0];
        try {
            // Skips the database write when both counts are already zero. The in-memory counts are
            // zeroed before the write, so they stay zero even if the write fails.
            if (feed.getTotalCount() > 0 || feed.getUnreadCount() > 0) {
                feed.setTotalCount(0);
                feed.setUnreadCount(0);
                this.activity.appContext.dataManager.markFeedRead(feed.getFeedId().longValue());
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        // The feed id is returned whether or not the write succeeded.
        return feed.getFeedId();
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The cast needs the runtime array to be a Feed[], which execute(new Feed[]{feed}) gives.
        // A plain Object[] throws ClassCastException.
        return markFeedRead((Feed[]) params);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.activity.showProgress();
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        this.activity.reloadFeeds();
        this.activity.hideProgress();
    }
}
