/*
 * Click handler on the item screen that opens PlayListActivity with a plain startActivity, so no
 * result comes back to BaseFeedItemActivity.
 */
package com.wellaren.mobile.base.activity;

import android.content.Intent;
import android.view.View;

import com.wellaren.mobile.activity.PlayListActivity;

final class ItemPlayListClickListener implements View.OnClickListener {
    private BaseFeedItemActivity activity;

    ItemPlayListClickListener(BaseFeedItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.activity, PlayListActivity.class);
        this.activity.startActivity(intent);
    }
}
