package com.wellaren.mobile.activity;

import android.view.MotionEvent;
import android.view.View;

import com.wellaren.mobile.util.ErrorLogger;

final class PlayListTouchListener implements View.OnTouchListener {

	private PlayListActivity activity;

	PlayListTouchListener(PlayListActivity currentActivity) {
		this.activity = currentActivity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		try {
			// Gestures are skipped while feedItemActivityType is 3 or 4. Returning false lets the list
			// handle the touch normally.
			if (activity.appContext.feedItemActivityType != 4 && activity.appContext.feedItemActivityType != 3) {
				if (activity.gestureDetector.onTouchEvent(event)) {
					return true;
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return false;
	}
}
