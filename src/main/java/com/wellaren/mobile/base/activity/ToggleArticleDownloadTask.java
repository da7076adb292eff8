/*
 * Toggles the article download request for the item at a list position. onPreExecute looks the
 * item up and updates its article icon at once. The background step then changes the stored
 * status, and onPostExecute refreshes the title and shows a hint when a download was requested.
 * The later steps use the item fetched in onPreExecute, so that step has to run first.
 */
package com.wellaren.mobile.base.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

final class ToggleArticleDownloadTask extends BackgroundTask {
    private FeedItem feedItem;
    private BaseFeedItemActivity activity;
    /**
     * This list position is used to look up both the item and its row view.
     */
    private int position;

    public ToggleArticleDownloadTask(BaseFeedItemActivity baseFeedItemActivity, int position) {
        this.activity = baseFeedItemActivity;
        this.position = position;
    }

    private Void toggleArticleDownload() {
        try {
            // Missing or already downloaded items are left unchanged. Otherwise the status flips
            // in memory and in the data manager: None or any other status becomes DownloadPending,
            // and DownloadPending becomes None.
            if (!(this.feedItem == null || this.feedItem.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadCompleted)) {
                if (this.feedItem.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadPending) {
                    this.feedItem.setArticleStatus(FeedItem.ArticleStatusEnum.None);
                    this.activity.appContext.dataManager.setArticleStatus(this.feedItem.getFeedItemId(), FeedItem.ArticleStatusEnum.None);
                } else {
                    this.feedItem.setArticleStatus(FeedItem.ArticleStatusEnum.DownloadPending);
                    this.activity.appContext.dataManager.setArticleStatus(this.feedItem.getFeedItemId(), FeedItem.ArticleStatusEnum.DownloadPending);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return toggleArticleDownload();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.activity.showProgress();
        try {
            this.feedItem = this.activity.getFeedItem(this.position);
            if (this.feedItem != null) {
                ImageView imageView = (ImageView) this.activity.getItemView(this.position).findViewById(R.id.feeditem_item_article);
                // The icon shows the state the toggle is about to set: a pending item loses its
                // icon, and any other item gets the red article icon.
                if (this.feedItem.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadPending) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setImageResource(R.drawable.article_red);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        this.activity.updateTitle();
        // The status was already flipped in the background, so pending here means a download was
        // just requested.
        if (this.feedItem != null && this.feedItem.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadPending) {
            Toast.makeText(this.activity.appContext, R.string.download_article_hint, Toast.LENGTH_LONG).show();
        }
        this.activity.hideProgress();
    }
}
