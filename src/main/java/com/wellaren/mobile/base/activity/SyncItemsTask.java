/*
 * Writes the shared appContext.items back through updateItems while progress is shown, then
 * decides whether to reload or close the screen. In Search and Source modes it reloads only if
 * some item is still not deleted, and finishes the activity otherwise. Every other mode always
 * reloads.
 */
package com.wellaren.mobile.base.activity;

import com.wellaren.mobile.context.ActivityMode;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.Iterator;

final class SyncItemsTask extends BackgroundTask {
    private BaseFeedItemActivity activity;

    SyncItemsTask(BaseFeedItemActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Only this showProgress call is guarded here. An error is logged and the sync still goes
        // ahead.
        try {
            this.activity.showProgress();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        try {
            // An update failure is only logged, so the reload-or-finish decision below still runs
            // on the in-memory flags.
            this.activity.appContext.dataManager.updateItems(this.activity.appContext.items);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        try {
            // For example, a Source screen whose items are all marked deleted finishes instead of
            // reloading to an empty list. If appContext.items is null, neither happens and only
            // hideProgress runs.
            if (this.activity.activityMode == ActivityMode.Search || this.activity.activityMode == ActivityMode.Source) {
                boolean hasActiveItems = false;
                if (this.activity.appContext.items != null) {
                    Iterator iterator = this.activity.appContext.items.iterator();
                    while (iterator.hasNext()) {
                        FeedItem item = (FeedItem) iterator.next();
                        // The scan stops at the first item that is not deleted.
                        if (!item.getIsDeleted()) {
                            hasActiveItems = true;
                            break;
                        }
                    }

                    if(hasActiveItems) {
                        this.activity.startLoading();
                    } else {
                        this.activity.finish();
                    }
                }
            } else {
                this.activity.startLoading();
            }
            // hideProgress is skipped if anything above throws.
            this.activity.hideProgress();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
