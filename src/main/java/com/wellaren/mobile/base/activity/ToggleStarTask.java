/*
 * Flips the star on the item at a list position. onPreExecute fetches the item and updates its row
 * ahead of the change. The background step writes the new star state to the item and the data
 * manager, and onPostExecute refreshes the title and hides progress. When isMarkReadOnStar is on,
 * starring also sets the item unread, and the row title is restyled to match.
 */
package com.wellaren.mobile.base.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.manager.DisplayMode;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

final class ToggleStarTask extends BackgroundTask {
    private FeedItem feedItem;
    private BaseFeedItemActivity activity;
    private int position;

    public ToggleStarTask(BaseFeedItemActivity baseFeedItemActivity, int position) {
        this.activity = baseFeedItemActivity;
        this.position = position;
    }

    private Void toggleStar() {
        try {
            // A position with no item leaves everything unchanged.
            if (this.feedItem != null) {
                if (this.feedItem.getIsStar()) {
                    this.feedItem.setIsStar(false);
                    this.activity.appContext.dataManager.setStarred(this.feedItem.getFeedItemId().longValue(), false);
                } else {
                    this.feedItem.setIsStar(true);
                    this.activity.appContext.dataManager.setStarred(this.feedItem.getFeedItemId().longValue(), true);
                    // With isMarkReadOnStar on, starring sets the read flag to false in memory and
                    // in storage; unstarring never touches it.
                    if (this.activity.appContext.settings.isMarkReadOnStar()) {
                        this.feedItem.setIsRead(false);
                        this.activity.appContext.dataManager.setRead(this.feedItem, false);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return toggleStar();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.activity.showProgress();
        try {
            this.feedItem = this.activity.getFeedItem(this.position);
            if (this.feedItem != null) {
                // The row view is looked up once and reused for the star icon and the title.
                View itemView = this.activity.getItemView(this.position);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.feeditem_item_star);
                // The star icon shows the coming state: hidden for an item that is starred now,
                // shown for one that is not.
                if (this.feedItem.getIsStar()) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                }
                // Passing false restyles the title as not read. Grid mode passes the title in a
                // different applyTextColors slot than list mode.
                if (!this.feedItem.getIsStar() && this.feedItem.getIsRead() && this.activity.appContext.settings.isMarkReadOnStar()) {
                    TextView textView = (TextView) itemView.findViewById(R.id.feeditem_item_title);
                    if (this.activity.appContext.settings.getDisplayMode() == DisplayMode.Grid) {
                        this.activity.appContext.themeManager.applyTextColors(false, null, null, null, null, null, textView, null, null);
                    } else {
                        this.activity.appContext.themeManager.applyTextColors(false, textView, null, null, null, null, null, null, null);
                    }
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
        this.activity.hideProgress();
    }
}
