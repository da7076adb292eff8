/*
 * Opens the feed at the tapped position of a flat feed list, taking the object from the adapter
 * itself.
 */
package com.wellaren.mobile.base.activity;

import android.view.View;
import android.widget.AdapterView;

import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.util.ErrorLogger;

final class FeedClickListener implements AdapterView.OnItemClickListener {
    private BaseFeedActivity activity;

    FeedClickListener(BaseFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapter, View view, int position, long id) {
        try {
            // A row whose object is not a Feed fails the cast. That failure, and any error from
            // openFeed, is logged and the tap is ignored.
            Feed feed = (Feed) adapter.getItemAtPosition(position);
            this.activity.openFeed(feed);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
