/*
 * Copies the feed id and category id from the intent into the base class fields before
 * super.onCreate, so the shared setup sees them.
 */
package com.wellaren.mobile.activity;

import android.content.Intent;
import android.os.Bundle;

import com.wellaren.mobile.base.activity.BaseFeedItemExActivity;
import com.wellaren.mobile.context.ActivityMode;

/**
 * The items of one feed ("feedid" extra) or of one category ("category_id" extra).
 */
public class SourceItemActivity extends BaseFeedItemExActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.activityMode = ActivityMode.Source;
		Intent intent = getIntent();
		// Either extra, both or neither may be given; a missing one leaves its field untouched.
		if (intent.hasExtra("feedid")) {
			feedId = Long.valueOf(intent.getLongExtra("feedid", -1L));
		}
		if (intent.hasExtra("category_id")) {
			categoryId = Long.valueOf(intent.getLongExtra("category_id", 0L));
		}
		super.onCreate(savedInstanceState);
	}
}
