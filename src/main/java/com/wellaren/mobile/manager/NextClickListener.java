/*
 * Click handler that finds the owner's current item in the data manager's feed item list with
 * indexOfItem and passes the list and that index to playItemAt; any exception is logged instead of
 * escaping the click.
 */
package com.wellaren.mobile.manager;

import android.view.View;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.List;

final class NextClickListener implements View.OnClickListener {
    private PlaybackController owner;

    NextClickListener(PlaybackController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        try {
            List<FeedItem> feedItems = owner.context.dataManager.getFeedItemList();
            int position = PlaybackController.indexOfItem(feedItems, owner.feedItem);
            owner.playItemAt(feedItems, position);
        } catch (Exception exc) {
            ErrorLogger.log(exc);
        }
    }
}
