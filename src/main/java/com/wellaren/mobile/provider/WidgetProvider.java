/*
 * Drives a home-screen widget that pages through one feed's items. updateWidget is the single path
 * that reads the saved Widget row, clamps and stores the position, and pushes new RemoteViews.
 * onUpdate replays the stored position, and onReceive shifts it by one for the previous and next
 * buttons before calling updateWidget. The button and item taps are PendingIntents keyed by the
 * widget id, so each widget's buttons come back to this provider carrying their own id. onDeleted
 * drops the rows of widgets that were removed.
 */
package com.wellaren.mobile.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.wellaren.mobile.activity.FeedItemDetailActivity;
import com.wellaren.mobile.context.ApplicationContext;
import com.wellaren.mobile.data.Feed;
import com.wellaren.mobile.data.FeedItem;
import com.wellaren.mobile.data.Widget;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Home-screen widget: shows one item of the widget's feed (Widget row: feed and position), with
 * previous/next buttons that move the position and a tap that opens the item.
 */
public class WidgetProvider extends AppWidgetProvider {
	static final String ACTION_PREVIOUS = "com.wellaren.mobile.widget.PREVIOUS";
	static final String ACTION_NEXT = "com.wellaren.mobile.widget.NEXT";

	/**
	 * Shows the item at position (kept within the feed's items, and saved as the widget's
	 * position). A widget whose feed is gone loses its row.
	 */
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId, int position) {
		// The cast expects the process to run ApplicationContext, whose dataManager holds the
		// widget rows.
		ApplicationContext appContext = (ApplicationContext) context.getApplicationContext();
		try {
			Widget widget = appContext.dataManager.getWidget(appWidgetId);
			// A widget with no row is left as it is.
			if (widget == null) {
				return;
			}
			Feed feed = appContext.dataManager.getFeed(widget.getFeedId());
			if (feed == null) {
				appContext.dataManager.deleteWidgets(widget.getFeedId());
				return;
			}
			List<FeedItem> items = appContext.dataManager.getSourceItems(feed.getFeedId(), null);
			// Clamps to 0..size-1. With 5 items, 7 becomes 4 and -1 becomes 0. With no items, min
			// gives -1 and max lifts it to 0, so the saved position is never negative.
			position = Math.max(0, Math.min(position, items.size() - 1));
			// The row is written only when the position changed; a null position always counts as
			// changed.
			if (widget.getPosition() == null || widget.getPosition().longValue() != position) {
				widget.setPosition((long) position);
				appContext.dataManager.addWidget(widget);
			}
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
			views.setTextViewText(R.id.widget_feed_title, feed.getTitle());
			// An empty feed shows the no_items text and a blank date, and gets no item tap.
			FeedItem item = items.isEmpty() ? null : items.get(position);
			views.setTextViewText(R.id.widget_item_title, item == null ? context
					.getString(R.string.no_items) : item.getTitle());
			views.setTextViewText(R.id.widget_item_date, item == null || item.getPubDate() == null
					? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
							.format(item.getPubDate()));
			// The request code is the widget id, so each widget keeps its own PendingIntent.
			// Previous and next share that code but differ in action, so FLAG_UPDATE_CURRENT does
			// not merge them. FLAG_IMMUTABLE is the mutability flag that newer Android versions
			// require.
			views.setOnClickPendingIntent(R.id.widget_previous, PendingIntent.getBroadcast(
					context, appWidgetId, new Intent(context, WidgetProvider.class).setAction(
							ACTION_PREVIOUS).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
							appWidgetId), PendingIntent.FLAG_UPDATE_CURRENT
							| PendingIntent.FLAG_IMMUTABLE));
			views.setOnClickPendingIntent(R.id.widget_next, PendingIntent.getBroadcast(context,
					appWidgetId, new Intent(context, WidgetProvider.class).setAction(ACTION_NEXT)
							.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			if (item != null) {
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the widget
				// host, outside any task of this app.
				Intent open = new Intent(context, FeedItemDetailActivity.class).putExtra(
						"feeditemid", item.getFeedItemId()).addFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK);
				views.setOnClickPendingIntent(R.id.widget_item, PendingIntent.getActivity(context,
						appWidgetId, open, PendingIntent.FLAG_UPDATE_CURRENT
								| PendingIntent.FLAG_IMMUTABLE));
			}
			appWidgetManager.updateAppWidget(appWidgetId, views);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		ApplicationContext appContext = (ApplicationContext) context.getApplicationContext();
		// Each widget has its own try, so one failing widget does not stop the rest.
		for (int appWidgetId : appWidgetIds) {
			try {
				Widget widget = appContext.dataManager.getWidget(appWidgetId);
				if (widget != null) {
					updateWidget(context, appWidgetManager, appWidgetId, widget.getPosition()
							.intValue());
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Ids are widened to Long so that all removed widgets go to deleteWidgetIds in one call.
		List<Long> ids = new ArrayList<Long>();
		for (int appWidgetId : appWidgetIds) {
			ids.add((long) appWidgetId);
		}
		try {
			((ApplicationContext) context.getApplicationContext()).dataManager
					.deleteWidgetIds(ids);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super runs first so the standard widget broadcasts still reach onUpdate and onDeleted;
		// any other action stops at the check below.
		super.onReceive(context, intent);
		boolean next = ACTION_NEXT.equals(intent.getAction());
		if (!next && !ACTION_PREVIOUS.equals(intent.getAction())) {
			return;
		}
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		try {
			Widget widget = ((ApplicationContext) context.getApplicationContext()).dataManager
					.getWidget(appWidgetId);
			if (widget != null) {
				// Only a step of one is passed on. updateWidget clamps it, so next on the last
				// item and previous on the first both keep the same item.
				updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId, widget
						.getPosition().intValue() + (next ? 1 : -1));
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}
