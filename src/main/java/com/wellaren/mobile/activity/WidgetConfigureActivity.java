/*
 * Reads the widget id from the extras, loads the stored feeds into a single-choice list, and hands
 * this activity to the listeners for the list, OK and Cancel. The adapter draws each row from the
 * feed's title and its selected flag. The check marks therefore come from the Feed objects, not
 * from the list's own choice state.
 */
package com.wellaren.mobile.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the feed a new home-screen widget shows. The result stays cancelled until OK
 * saves a selection.
 */
public class WidgetConfigureActivity extends Activity {
	ApplicationContext appContext;
	/**
	 * Stays invalid when the intent has no extras or no widget id.
	 */
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	ArrayAdapter<Feed> feedAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appContext = (ApplicationContext) getApplication();
		appContext.themeManager.applyTheme(this);
		super.onCreate(savedInstanceState);
		// Set before anything can fail, so leaving the screen any other way reports cancellation
		// and the host drops the new widget.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.widget_configure);
		if (getIntent().getExtras() != null) {
			appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		List<Feed> feeds = new ArrayList<Feed>();
		// If loading fails, the list stays empty but the screen still opens.
		try {
			feeds = appContext.dataManager.getFeeds();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		feedAdapter = new ArrayAdapter<Feed>(this,
				android.R.layout.simple_list_item_single_choice, feeds) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckedTextView view = (CheckedTextView) super.getView(position, convertView,
						parent);
				view.setText(getItem(position).getTitle());
				view.setChecked(getItem(position).getIsSelected());
				return view;
			}
		};
		ListView listView = (ListView) findViewById(R.id.widget_configure_list);
		listView.setAdapter(feedAdapter);
		listView.setOnItemClickListener(new WidgetFeedItemClickListener(this));
		findViewById(R.id.widget_configure_ok).setOnClickListener(
				new WidgetConfirmClickListener(this));
		findViewById(R.id.widget_configure_cancel).setOnClickListener(
				new WidgetCancelClickListener(this));
	}
}
