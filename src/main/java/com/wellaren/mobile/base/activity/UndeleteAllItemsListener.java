/*
 * Dialog click handler that starts an ItemRefreshTask for the stored activity only on the positive
 * button; other buttons are ignored.
 */
package com.wellaren.mobile.base.activity;

import android.content.DialogInterface;

final class UndeleteAllItemsListener implements DialogInterface.OnClickListener {
	private BaseFeedItemActivity activity;
	
	
    UndeleteAllItemsListener(BaseFeedItemActivity activity) {
    	this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int buttonId) {

		switch (buttonId) {
		case DialogInterface.BUTTON_POSITIVE:
			new ItemRefreshTask(activity).execute();		
			break;
		}
	}
}
