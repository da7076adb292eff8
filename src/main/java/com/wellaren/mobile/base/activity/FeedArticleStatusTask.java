/*
 * Applies an article status to one feed through the data manager while progress is shown. It then
 * reloads the feeds and, for a pending download, shows a long toast hint.
 */
package com.wellaren.mobile.base.activity;

import android.widget.Toast;

import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

final class FeedArticleStatusTask extends BackgroundTask {
    private BaseFeedActivity activity;
    /**
     * The status is fixed at construction. It is written in the background step and checked again
     * after it.
     */
    private FeedItem.ArticleStatusEnum status;

    public FeedArticleStatusTask(BaseFeedActivity activity, FeedItem.ArticleStatusEnum status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.activity.showProgress();
    }

    @Override
    protected final Object doInBackground(Object... params) {
        Feed[] feedList = (Feed[]) params;
        // Only the first Feed in params is used. It is read outside the try, so an empty array
        // throws rather than being logged.
        Feed feed = feedList[0];
        try {
            this.activity.appContext.dataManager.setArticleStatus(feed, status);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        return feed.getFeedId();
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        this.activity.reloadFeeds();
        // The hint shows only for DownloadPending, and also after a failed update, because
        // failures are only logged.
        if (status == FeedItem.ArticleStatusEnum.DownloadPending) {
            Toast.makeText(this.activity.appContext, R.string.download_article_hint, Toast.LENGTH_LONG).show();
        }
        this.activity.hideProgress();
    }
}
