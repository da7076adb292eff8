/*
 * Saves the tapped dialog option's index as the playlist remove setting, without checking it, and
 * dismisses the dialog.
 */
package com.wellaren.mobile.activity;

import android.content.DialogInterface;

final class PlayListRemoveClickListener implements
		DialogInterface.OnClickListener {
	private PlayListActivity activity;

	public PlayListRemoveClickListener(PlayListActivity conParent) {
		this.activity = conParent;
	}

	public void onClick(DialogInterface dialog, int item) {
		activity.appContext.settings.setPlayListRemoveOption(item);
		dialog.dismiss();
	}
}
