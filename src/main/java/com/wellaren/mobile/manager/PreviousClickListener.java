/*
 * Click handler like the next listener: it finds the current item's index in the data manager's
 * list with indexOfItem and passes both to playPreviousItem, logging rather than rethrowing any
 * exception.
 */
package com.wellaren.mobile.manager;

import android.view.View;

import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.util.ErrorLogger;

import java.util.List;

final class PreviousClickListener implements View.OnClickListener {
    private PlaybackController owner;

    PreviousClickListener(PlaybackController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        try {
            List<FeedItem> feedItems = owner.context.dataManager.getFeedItemList();
            int position = PlaybackController.indexOfItem(feedItems, owner.feedItem);
            owner.playPreviousItem(feedItems, position);
        } catch (Exception exc) {
            ErrorLogger.log(exc);
        }
    }
}
