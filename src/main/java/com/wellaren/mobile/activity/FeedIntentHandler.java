/*
 * Implemented by list screens: checkFeedIntent takes an intent and startLoading begins a load.
 */
package com.wellaren.mobile.activity;

import android.content.Intent;

/**
 * A list screen that reloads when the service announces changed feeds.
 */
public interface FeedIntentHandler {
	void checkFeedIntent(Intent intent);

	void startLoading();
}
