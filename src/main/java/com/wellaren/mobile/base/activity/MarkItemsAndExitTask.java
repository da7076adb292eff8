/*
 * Runs with progress shown on the item screen. The list it deletes is appContext.items, which
 * LoadItemsTask fills from the adapter.
 */
package com.wellaren.mobile.base.activity;

import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

/**
 * Deletes every item in the shared current item list, then closes the activity.
 */
final class MarkItemsAndExitTask extends BackgroundTask {
    private BaseFeedItemActivity activity;

    MarkItemsAndExitTask(BaseFeedItemActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.activity.showProgress();
    }

    @Override
    protected final Object doInBackground(Object... params) {
        try {
            // A failed delete is only logged, so the activity still finishes afterwards.
            this.activity.appContext.dataManager.deleteFeedItems(this.activity.appContext.items);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // finish is requested before the progress indicator is hidden. Both calls run on every
        // completion.
        this.activity.finish();
        this.activity.hideProgress();
    }
}
