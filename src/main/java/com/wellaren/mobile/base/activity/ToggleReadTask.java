/*
 * Flips the read state of the item at a list position. onPreExecute fetches the item and restyles
 * its title for the state it is about to take. The background step flips the flag on the item and
 * in the data manager, and onPostExecute refreshes the title and hides progress.
 */
package com.wellaren.mobile.base.activity;

import android.widget.TextView;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.manager.DisplayMode;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

final class ToggleReadTask extends BackgroundTask {
    private FeedItem feedItem;
    private BaseFeedItemActivity activity;
    private int position;

    public ToggleReadTask(BaseFeedItemActivity baseFeedItemActivity, int position) {
        this.activity = baseFeedItemActivity;
        this.position = position;
    }

    private Void toggleRead() {
        try {
            // Sets the opposite of the current flag both on the item and through the data manager,
            // so the row and the stored state agree.
            if (this.feedItem.getIsRead()) {
                this.feedItem.setIsRead(false);
                this.activity.appContext.dataManager.setRead(this.feedItem, false);
            } else {
                this.feedItem.setIsRead(true);
                this.activity.appContext.dataManager.setRead(this.feedItem, true);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return toggleRead();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.activity.showProgress();
        try {
            this.feedItem = this.activity.getFeedItem(this.position);
            if (this.feedItem != null) {
                TextView textView = (TextView) this.activity.getItemView(this.position).findViewById(R.id.feeditem_item_title);
                // applyTextColors gets the state after the toggle, !isRead, so a read item is
                // styled as unread. Grid rows pass the title in the seventh slot and list rows in
                // the second.
                if (this.activity.appContext.settings.getDisplayMode() == DisplayMode.Grid) {
                    this.activity.appContext.themeManager.applyTextColors(!this.feedItem.getIsRead(), null, null, null, null, null, textView, null, null);
                    return;
                }
                this.activity.appContext.themeManager.applyTextColors(!this.feedItem.getIsRead(), textView, null, null, null, null, null, null, null);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        this.activity.updateTitle();
        this.activity.hideProgress();
    }
}
