/*
 * Forwards every broadcast this receiver is registered for, unchanged, to the FeedIntentHandler
 * given at construction; all filtering and reaction happen in checkFeedIntent.
 */
package com.wellaren.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellaren.mobile.activity.FeedIntentHandler;

/**
 * Hands the service's "feed changed" broadcasts to the visible list screen.
 */
public class Service2UiReceiver extends BroadcastReceiver {
	private final FeedIntentHandler handler;

	public Service2UiReceiver(FeedIntentHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		handler.checkFeedIntent(intent);
	}
}
