/*
 * Chooses the starred-items mode before the base activity's onCreate runs, and does nothing else.
 */
package com.wellaren.mobile.activity;

import android.os.Bundle;

import com.wellaren.mobile.base.activity.BaseFeedItemExActivity;
import com.wellaren.mobile.context.ActivityMode;

public class StarActivity extends BaseFeedItemExActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.activityMode = ActivityMode.Star;
		super.onCreate(savedInstanceState);
	}
}
