/*
 * Dialog click handler that starts a MarkItemsAndExitTask for the stored activity only on the
 * positive button; any other button does nothing.
 */
package com.wellaren.mobile.base.activity;

import android.content.DialogInterface;

final class DeleteAllItemsListener implements DialogInterface.OnClickListener {
	private BaseFeedItemActivity activity;
	
	
    DeleteAllItemsListener(BaseFeedItemActivity activity) {
    	this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int buttonId) {

		switch (buttonId) {
		case DialogInterface.BUTTON_POSITIVE:
			new MarkItemsAndExitTask(activity).execute();
			
			break;
		}
	}
}
