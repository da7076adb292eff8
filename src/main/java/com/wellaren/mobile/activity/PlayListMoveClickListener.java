/*
 * Saves the index of the tapped option in a single-choice dialog as the playlist move setting,
 * unchecked, and dismisses the dialog.
 */
package com.wellaren.mobile.activity;

import android.content.DialogInterface;

final class PlayListMoveClickListener implements DialogInterface.OnClickListener {
    private PlayListActivity activity;

    public PlayListMoveClickListener(PlayListActivity conParent) {
        this.activity = conParent;
    }

    public void onClick(DialogInterface dialog, int item) {
        activity.appContext.settings.setPlayListMoveOption(item);
        dialog.dismiss();
    }
}
