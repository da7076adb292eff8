/*
 * Runs as a task for the item list activity: progress is shown first, the read update follows, and
 * the follow-up step hides progress again. Each stage logs and swallows its own exceptions, so a
 * failed update still leads to the close or reload.
 */
package com.wellaren.mobile.base.activity;

import com.wellaren.mobile.context.ActivityMode;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

/**
 * Marks read using appContext.currentFeedId, then either closes or reloads the activity.
 */
final class ItemRefreshTask extends BackgroundTask {
    private BaseFeedItemActivity activity;

    ItemRefreshTask(BaseFeedItemActivity baseFeedItemActivity) {
        this.activity = baseFeedItemActivity;
    }

    /**
     * Returns null; onPostExecute ignores the value.
     */
    private Void updateItemStatus() {
        try {
            // A search or category list has no single id: its listed items are marked instead.
            if (this.activity.appContext.currentFeedId != null) {
                this.activity.appContext.dataManager.markFeedRead(this.activity.appContext.currentFeedId);
            } else {
                this.activity.appContext.dataManager.markItemsRead(this.activity.appContext.items);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return updateItemStatus();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        try {
            this.activity.showProgress();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        try {
            // Search and Source modes close the activity, and every other mode reloads it through
            // startLoading. Progress is hidden after either step.
            if (this.activity.activityMode == ActivityMode.Search || this.activity.activityMode == ActivityMode.Source) {
                this.activity.finish();
            } else {
                this.activity.startLoading();
            }
            this.activity.hideProgress();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
