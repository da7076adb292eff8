/*
 * Applies one enclosure status to a whole feed as a task and then refreshes the activity's feed
 * list. The status is fixed at construction and the feed is the first execute argument. Progress
 * is shown before the update and is hidden only after reloadFeeds has been called.
 */
package com.wellaren.mobile.base.activity;

import android.widget.Toast;

import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

final class EnclosureDownloadTask extends BackgroundTask {
    private BaseFeedActivity activity;
    private FeedItem.EnclosureStatusEnum status;

    public EnclosureDownloadTask(BaseFeedActivity baseFeedActivity, FeedItem.EnclosureStatusEnum enclosureStatusEnum) {
        this.activity = baseFeedActivity;
        this.status = enclosureStatusEnum;
    }

    private Long updateFeedEnclosure(Feed... params) {
        Feed feed = params[0];
        try {
            this.activity.appContext.dataManager.setEnclosureStatus(feed, this.status);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        // The feed id is returned even when setEnclosureStatus throws, because the exception is
        // only logged.
        return feed.getFeedId();
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return updateFeedEnclosure((Feed[]) params);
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
        // Only a pending status gets the podcast download hint; any other status just reloads.
        if (this.status == FeedItem.EnclosureStatusEnum.DownloadPending) {
            Toast.makeText(this.activity.appContext, R.string.download_podcast_hint, Toast.LENGTH_LONG).show();
        }
        this.activity.hideProgress();
    }
}
