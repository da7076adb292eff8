/*
 * Marks as read every unread item from a list position up to the first row. onPreExecute walks the
 * positions, collecting unread items into the items field and recoloring their titles.
 * doInBackground then passes that list to the data manager, and onPostExecute refreshes the title
 * and hides the progress shown at the start. The steps depend on that order, since the background
 * step only sees what the first step collected.
 */
package com.wellaren.mobile.base.activity;

import android.view.View;
import android.widget.TextView;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.task.BackgroundTask;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the unread items from a start position up to the top, restyles their titles on the UI
 * thread, then marks them read in the background.
 */
final class MarkItemsReadUntilHereTask extends BackgroundTask {
    private BaseFeedItemActivity activity;
    private int startPosition;
    private List items;

    public MarkItemsReadUntilHereTask(BaseFeedItemActivity activity, int startPosition) {
        this.activity = activity;
        this.startPosition = startPosition;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.activity.showProgress();
        try {
            // Example: startPosition 3 visits 3, 2, 1 and 0, so the list holds items in that
            // order. A negative startPosition visits nothing and leaves the list empty.
            this.items = new ArrayList();

            // Collect the unread items from the start position back to the top
            for (int i = this.startPosition; i >= 0; --i) {
                FeedItem item = this.activity.getFeedItem(i);

                // Null entries and items already read are skipped, so only unread items are
                // collected and restyled.
                if (item != null && !item.getIsRead()) {
                    this.items.add(item);

                    // When no view comes back for this position, the item is still collected but
                    // its title is not restyled.
                    View itemView = this.activity.getItemView(i);
                    if (itemView != null) {
                        TextView titleView = (TextView) itemView.findViewById(R.id.feeditem_item_title);
                        this.activity.appContext.themeManager.applyTextColors(true, titleView, null, null, null, null, null, null, null);
                    }
                }
            }
        } catch (Exception ex) {
            // An exception partway through the walk keeps the items collected so far, and those
            // are still marked read in the background.
            ErrorLogger.log(ex);
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        try {
            // An empty list skips the data call entirely.
            if (this.items != null && this.items.size() > 0)
                this.activity.appContext.dataManager.markItemsRead(this.items);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The title is refreshed only when at least one item was collected.
        if (this.items != null && this.items.size() > 0)
            this.activity.updateTitle();
        // Progress is hidden whether or not anything was marked, which balances the showProgress
        // call in onPreExecute.
        this.activity.hideProgress();
    }
}
