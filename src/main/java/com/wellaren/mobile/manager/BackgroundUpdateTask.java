/*
 * Runs a feed sync off the main thread. The constructor captures the flags, doInBackground calls
 * executeUpdate, and executeUpdate drives the shared FeedSyncManager. Nothing useful reaches
 * onPostExecute, which does nothing.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;

final class BackgroundUpdateTask extends BackgroundTask {
    private Long feedId = null;
    private boolean clearFirst = false;
    private boolean refreshFirst = false;
    private boolean forceRefresh = false;
    private FeedSyncManager manager;

    public BackgroundUpdateTask(FeedSyncManager manager, Long feedId, boolean clearFirst, boolean refreshFirst, boolean forceRefresh) {
        super();

        this.manager = manager;
        this.feedId = feedId;
        this.clearFirst = clearFirst;
        this.refreshFirst = refreshFirst;
        this.forceRefresh = forceRefresh;
    }

    /**
     * Steps run in a fixed order: an optional refresh, an optional restore of deleted items, then
     * the update. An exception in any step is logged and skips the remaining steps, and the result
     * is always null.
     */
    private Void executeUpdate() {
        try {
            if (this.refreshFirst) {
                manager.refreshFeeds();
            }

            if (this.clearFirst) {
                manager.applicationContext.dataManager.restoreDeletedItems();
            }

            manager.updateFeeds(this.feedId, this.forceRefresh);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        return null;
    }

    @Override
    protected final Object doInBackground(Object... arguments) {
        return executeUpdate();
    }

    @Override
    protected final void onPostExecute(Object result) {
    }
}
