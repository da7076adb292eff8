/*
 * Applies an enclosure status to one category through the data manager while progress is shown. It
 * then reloads the feeds and, for a pending download, shows a long toast hint.
 */
package com.wellaren.mobile.base.activity;

import android.widget.Toast;

import com.wellaren.mobile.data.Category;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

final class EnclosureStatusTask extends BackgroundTask {
    private BaseFeedActivity activity;
    /**
     * The status is fixed at construction. The same value is written in the background step and
     * compared again in onPostExecute.
     */
    private FeedItem.EnclosureStatusEnum enclosureStatus;

    public EnclosureStatusTask(BaseFeedActivity activity, FeedItem.EnclosureStatusEnum enclosureStatus) {
        this.activity = activity;
        this.enclosureStatus = enclosureStatus;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.activity.showProgress();
    }

    @Override
    protected final Object doInBackground(Object... params) {
        Category[] categoryList = (Category[]) params;
        // Only the first Category in params is used. It is read outside the try, so an empty array
        // throws rather than being logged.
        Category category = categoryList[0];
        try {
            this.activity.appContext.dataManager.setEnclosureStatus(category, enclosureStatus);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return category.getCategoryId();
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        this.activity.reloadFeeds();
        // The hint appears only for DownloadPending. It appears even when the status update
        // failed, since errors above are only logged.
        if (enclosureStatus == FeedItem.EnclosureStatusEnum.DownloadPending) {
            Toast.makeText(this.activity.appContext, R.string.download_podcast_hint, Toast.LENGTH_LONG).show();
        }
        this.activity.hideProgress();
    }
}
