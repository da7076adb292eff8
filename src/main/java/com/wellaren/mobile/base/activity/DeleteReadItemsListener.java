/*
 * Dialog click handler that starts an UndeleteItemTask for the stored activity only on the
 * positive button; any other button is ignored.
 */
package com.wellaren.mobile.base.activity;

import android.content.DialogInterface;

final class DeleteReadItemsListener implements DialogInterface.OnClickListener {
	private BaseFeedItemActivity activity;

    DeleteReadItemsListener(BaseFeedItemActivity activity) {
    	this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int buttonId) {

		switch (buttonId) {
		case DialogInterface.BUTTON_POSITIVE:
			new UndeleteItemTask(activity).execute();
			break;
		}
	}
}
