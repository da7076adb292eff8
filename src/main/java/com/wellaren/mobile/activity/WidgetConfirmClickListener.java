/*
 * Finishes widget configuration for the first feed marked selected in the configure activity's
 * list. It stores a Widget row linking the widget id to that feed at position 0, returns RESULT_OK
 * with the widget id, and draws the widget once through WidgetProvider before closing.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.Widget;
import com.wellaren.mobile.provider.WidgetProvider;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

final class WidgetConfirmClickListener implements android.view.View.OnClickListener {

	private WidgetConfigureActivity activity;

	public WidgetConfirmClickListener(WidgetConfigureActivity con) {
		this.activity = con;
	}

	public void onClick(View v) {
		Context con = v.getContext();
		try {
			// Preset to cancelled, so an early return or an exception leaves the host with a
			// cancellation.
			activity.setResult(Activity.RESULT_CANCELED);
			int count = activity.feedAdapter.getCount();
			boolean found = false;
			Widget widget = null;
			for (int i = 0; i < count; i++) {
				Feed selFeed = (Feed) activity.feedAdapter.getItem(i);
				// Only the first selected feed is used; the break stops after one widget row is
				// added.
				if (selFeed.getIsSelected() == true) {
					found = true;
					widget = new Widget();
					widget.setWidgetId((long) activity.appWidgetId);
					widget.setFeedId(selFeed.getFeedId());
					widget.setPosition((long) 0);
					activity.appContext.dataManager.addWidget(widget);
					break;
				}
			}

			if (found == false) {
				// With nothing selected, nothing is stored and the activity stays open.
				return;
			}

			// It is the responsibility of the configuration activity to update
			// the app
			// widget
			Intent result = new Intent();
			result.putExtra("appWidgetId", activity.appWidgetId);
			activity.setResult(Activity.RESULT_OK, result);

			int position = 0;
			AppWidgetManager appManager = AppWidgetManager
					.getInstance(con);
			WidgetProvider.updateWidget(con, appManager, activity.appWidgetId,
					position);

			activity.finish();
		} catch (Exception ex) {
			// Errors are logged and shown as a toast, and the activity stays open with the
			// cancelled result.
			ErrorLogger.log(ex);
			Toast
					.makeText(
							con,
							R.string.standard_error_message,
							Toast.LENGTH_LONG).show();
		}
	}
}
