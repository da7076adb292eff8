/*
 * Item-click handler for an adapter view of BaseFeedItemActivity. The view and row id are ignored;
 * only the adapter position is passed on.
 */
package com.wellaren.mobile.base.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the item at the clicked position through openFeedItem.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
    private BaseFeedItemActivity activity;

    ItemClickListener(BaseFeedItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapter, View view, int position, long id) {
        this.activity.openFeedItem(position);
    }
}
