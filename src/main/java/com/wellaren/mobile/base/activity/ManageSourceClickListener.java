/*
 * Click handler on the feed screen that opens ManageSourceActivity for a result, which reaches the
 * activity's onActivityResult with request code 7.
 */
package com.wellaren.mobile.base.activity;

import android.content.Intent;
import android.view.View;

import com.wellaren.mobile.activity.ManageSourceActivity;

final class ManageSourceClickListener implements View.OnClickListener {
    private BaseFeedActivity activity;

    ManageSourceClickListener(BaseFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.activity, ManageSourceActivity.class);
        this.activity.startActivityForResult(intent, 7);
    }
}
