/*
 * The all-items tab: sets ActivityMode.All before super.onCreate, so the mode is in place when the
 * base list activity's onCreate runs.
 */
package com.wellaren.mobile.activity;

import android.os.Bundle;

import com.wellaren.mobile.base.activity.BaseFeedItemExActivity;
import com.wellaren.mobile.context.ActivityMode;

public class AllActivity extends BaseFeedItemExActivity {
	public static String keyPart = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.activityMode = ActivityMode.All;
		super.onCreate(savedInstanceState);
	}
}
