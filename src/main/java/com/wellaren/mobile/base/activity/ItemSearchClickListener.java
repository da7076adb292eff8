/*
 * Click handler on the item screen that calls the Activity's onSearchRequested hook to open the
 * search interface.
 */
package com.wellaren.mobile.base.activity;

import android.view.View;

final class ItemSearchClickListener implements View.OnClickListener {
    private BaseFeedItemActivity activity;

    ItemSearchClickListener(BaseFeedItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onSearchRequested();
    }
}
