package com.wellaren.mobile.base.activity;

import com.wellaren.mobile.context.ActivityMode;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

/**
 * Marks read using appContext.currentItemId, then either closes or reloads the activity.
 */
final class ItemRefreshTask extends BackgroundTask {
    private BaseFeedItemActivity activity;

    ItemRefreshTask(BaseFeedItemActivity baseFeedItemActivity) {
        this.activity = baseFeedItemActivity;
    }

    private Void updateItemStatus() {
        try {
            this.activity.appContext.dataManager.markFeedRead(this.activity.appContext.currentItemId);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object... objArr) {
        return updateItemStatus();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        try {
            BaseFeedItemActivity.access$800(this.activity);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    protected final void onPostExecute(Object obj) {
        super.onPostExecute((Void) obj);
        try {
            // Search and Source lists are closed instead of reloaded after the update.
            if (this.activity.feedListMode == ActivityMode.Search || this.activity.feedListMode == ActivityMode.Source) {
                this.activity.finish();
            } else {
                this.activity.startLoading();
            }
            BaseFeedItemActivity.access$500(this.activity);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
