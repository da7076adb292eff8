/*
 * Adds only analytics to the base feed list: each creation records a view named SourceActivity
 * with the configured tracking code.
 */
package com.wellaren.mobile.activity;

import android.os.Bundle;

import com.wellaren.mobile.base.activity.BaseFeedActivity;

/**
 * The feed list tab: every subscribed feed, flat or grouped by category.
 */
public class SourceActivity extends BaseFeedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext.analytics.trackView(getPackageName(), appContext.config.getGoogleAnalyticUaCode(), "SourceActivity");
	}
}
