/*
 * Shows progress as an ongoing notification with a determinate bar, posted under the fixed id
 * 4303274 by passing this Notification subclass to NotificationManager.notify. The constructor
 * posts a bar of size max with a tap intent to MainActivity. Each updateProgress rebuilds the view
 * with text and bar and posts again under the same id, replacing the previous one, and cancel
 * removes it. Exceptions in all three are logged through ErrorLogger.
 */
package com.wellaren.mobile.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.wellaren.mobile.activity.MainActivity;
import com.wellaren.mobile.util.ErrorLogger;
import com.meecel.feedreader.RssDemonWhiteAd.R;

public class ProgressNotificationManager extends Notification {

	private Context context;
	private NotificationManager notificationManager;
	private int progress = 0;
	private int max;
	private int notificationId;
	private String title;

	public ProgressNotificationManager(Context context, int max, String title) {

		this.context = context;
		this.notificationId = 4303274;
		this.max = max;
		this.title = title;

		try {
			this.notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			this.icon = android.R.drawable.stat_sys_download;
			this.flags |= Notification.FLAG_ONGOING_EVENT;

			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			this.contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			this.contentView = new RemoteViews(context.getPackageName(),
					R.layout.progress_notification);
			this.contentView.setImageViewResource(R.id.servicenotification_image,
					android.R.drawable.stat_sys_download);
			// progress is still 0 here, so the bar starts empty; false makes it determinate.
			this.contentView.setProgressBar(R.id.servicenotification_bar, max,
					progress, false);
			this.notificationManager.notify(notificationId, this);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	public void cancel() {
		try {
			notificationManager.cancel(notificationId);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Example: with max 10 and title "Updating", updateProgress(3, "News") shows "Updating: News"
	 * with the bar at 3 of 10.
	 */
	public void updateProgress(int progress, String text) {
		this.progress = progress;

		try {
			this.icon = android.R.drawable.stat_sys_download;

			// The view is built fresh each time so the posted layout holds only this update's
			// image, text and bar.
			this.contentView = new RemoteViews(context.getPackageName(),
					R.layout.progress_notification);
			this.contentView.setImageViewResource(R.id.servicenotification_image,
					android.R.drawable.stat_sys_download);

			if (this.title != null) {
				this.contentView.setTextViewText(
						R.id.servicenotification_text, title + ": " + text);
			} else {
				this.contentView.setTextViewText(
						R.id.servicenotification_text, text);
			}

			this.contentView.setProgressBar(R.id.servicenotification_bar, max,
					this.progress, false);
			this.notificationManager.notify(notificationId, this);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	public int getNotificationId() {
		return notificationId;
	}

}
