/*
 * Dialog click handler that starts a SyncItemsTask for the stored activity on the positive button;
 * other buttons do nothing.
 */
package com.wellaren.mobile.base.activity;

import android.content.DialogInterface;

final class MarkAllReadListener implements DialogInterface.OnClickListener {
	private BaseFeedItemActivity activity;
	
    MarkAllReadListener(BaseFeedItemActivity activity) {
    	this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int buttonId) {

		switch (buttonId) {
		case DialogInterface.BUTTON_POSITIVE:		
			new SyncItemsTask(activity).execute();	
			break;
		}
	}
}
