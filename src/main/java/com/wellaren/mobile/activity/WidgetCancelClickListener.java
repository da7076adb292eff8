/*
 * Ends widget configuration without creating a widget: it returns RESULT_CANCELED to the caller
 * and closes the configure activity.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.view.View;

final class WidgetCancelClickListener implements android.view.View.OnClickListener {

	private WidgetConfigureActivity activity;

	public WidgetCancelClickListener(WidgetConfigureActivity con) {
		this.activity = con;
	}

	public void onClick(View v) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
