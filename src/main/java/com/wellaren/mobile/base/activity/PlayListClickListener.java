/*
 * Click handler on the feed screen that opens PlayListActivity with a plain startActivity, so no
 * result comes back, unlike the manage-sources button.
 */
package com.wellaren.mobile.base.activity;

import android.content.Intent;
import android.view.View;

import com.wellaren.mobile.activity.PlayListActivity;

final class PlayListClickListener implements View.OnClickListener {
    private BaseFeedActivity activity;

    PlayListClickListener(BaseFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.activity, PlayListActivity.class);
        this.activity.startActivity(intent);
    }
}
