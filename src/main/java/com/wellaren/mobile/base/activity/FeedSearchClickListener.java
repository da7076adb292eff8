/*
 * Click handler that calls the Activity's onSearchRequested hook, which opens the search interface
 * on the feed screen.
 */
package com.wellaren.mobile.base.activity;

import android.view.View;

final class FeedSearchClickListener implements View.OnClickListener {
    private BaseFeedActivity activity;

    FeedSearchClickListener(BaseFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onSearchRequested();
    }
}
