/*
 * Writes the seen flag to the settings, then closes the dialog the listener is attached to.
 */
package com.wellaren.mobile.activity;

import android.content.DialogInterface;

/** OK on the playlist hint: the hint is marked as seen, so it shows only once. */
final class PlaylistHintClickListener implements DialogInterface.OnClickListener {
	private PlayListActivity activity;

	PlaylistHintClickListener(PlayListActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.appContext.settings.setPlaylistHintShown(true);
		dialog.dismiss();
	}
}
