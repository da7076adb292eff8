/*
 * Posts and refreshes an ongoing media notification under id 2 by filling Notification's public
 * fields and passing itself to NotificationManager.notify. The constructor sets the icon, the
 * ongoing flag, a tap intent to PlayListActivity and a media_notification view, then posts.
 * updateProgress rebuilds the view with new text and posts again under the same id, which replaces
 * the shown notification; cancel removes it by that id.
 */
package com.wellaren.mobile.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.wellaren.mobile.activity.PlayListActivity;
import com.meecel.feedreader.RssDemonWhiteAd.R;

public class MediaProgressNotification extends Notification {

	private Context context;
	private NotificationManager notificationManager;
	private int progress = 0;
	private int max;
	private int notificationId;
	private String title;

	public MediaProgressNotification(Context context, int max) {

		this.context = context;
		this.notificationId = 2;
		this.max = max;
		this.title = null;

		try {
			this.notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			this.icon = R.drawable.ic_music_play;
			this.flags |= Notification.FLAG_ONGOING_EVENT;

			// Tapping the notification fires this PendingIntent, which starts PlayListActivity
			// with the MAIN action and LAUNCHER category.
			Intent notificationIntent = new Intent(context,
					PlayListActivity.class);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			this.contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			this.contentView = new RemoteViews(context.getPackageName(),
					R.layout.media_notification);
			this.contentView.setImageViewResource(R.id.media_notification_image,
					R.drawable.ic_music_play_small);
			this.notificationManager.notify(notificationId, this);
		} catch (Exception ex) {

		}
	}

	public int getNotificationId() {
		return this.notificationId;
	}

	public void updateProgress(int progress, String text) {
		this.progress = progress;

		try {
			// A new RemoteViews is built on each call, with the image set again, so the posted
			// view carries only the current image and text.
			this.contentView = new RemoteViews(context.getPackageName(),
					R.layout.media_notification);
			this.contentView.setImageViewResource(R.id.media_notification_image,
					R.drawable.ic_music_play_small);
			this.icon = R.drawable.ic_music_play;

			// The constructor leaves title null, so the text is shown as is; with a title it would
			// read "title: text".
			if (this.title != null) {
				this.contentView
						.setTextViewText(R.id.media_notification_text, title
								+ ": " + text);
			} else {
				this.contentView.setTextViewText(R.id.media_notification_text,
						text);
			}

			this.notificationManager.notify(notificationId, this);
		} catch (Exception ex) {

		}
	}

	public void cancel() {
		try {
			notificationManager.cancel(notificationId);
		} catch (Exception ex) {

		}
	}
}
