/*
 * Reads the stored fullscreen setting to choose the direction of each toggle, then changes the
 * screen and saves the new state.
 */
package com.wellaren.mobile.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** A double tap on the title bar or the list area toggles fullscreen and stores the choice. */
final class PlayListDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
	private PlayListActivity activity;

	PlayListDoubleTapListener(PlayListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// The saved setting decides, not the window state, so it must be written after each switch
		// for the next tap to reverse it.
		if (activity.appContext.settings.isFullscreen()) {
			activity.disableFullscreen();
			activity.appContext.settings.setFullscreen(false);
		} else {
			activity.enableFullscreen();
			activity.appContext.settings.setFullscreen(true);
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Tracking must start on down for a double tap to be seen.
		return true;
	}
}
