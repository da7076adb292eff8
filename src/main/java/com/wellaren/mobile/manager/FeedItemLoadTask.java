/*
 * Restores the playback item saved in settings: loadFeedItem fetches it from the data manager when
 * the owner has none yet, keeps it in a field, and onPostExecute hands it to the owner's
 * showFeedItem.
 */
package com.wellaren.mobile.manager;

import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;

final class FeedItemLoadTask extends BackgroundTask {
    private PlaybackController owner;
    private FeedItem feedItem;

    FeedItemLoadTask(PlaybackController owner) {
        this.owner = owner;
    }

    private Void loadFeedItem() {
        try {
            int feedItemId = owner.context.settings.getCurrentFeedItemId();
            // -1 means no saved item; skipping when the owner already has an item keeps the
            // current one from being replaced.
            if (owner.feedItem == null && feedItemId != -1) {
                feedItem = owner.context.dataManager.getFeedItem(feedItemId);
            }
        } catch (Exception exc) {
            ErrorLogger.log(exc);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);

        try {
            if (feedItem != null)
            {

                owner.showFeedItem(feedItem);
            }
        } catch (Exception exc) {
            ErrorLogger.log(exc);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return loadFeedItem();
    }
}
