/*
 * Toggles fullscreen on a double tap. It switches the activity's display and saves the new state
 * to settings, so the stored flag follows the current mode.
 */
package com.wellaren.mobile.base.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FeedItemExDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    private BaseFeedItemExActivity activity;


    FeedItemExDoubleTapListener(BaseFeedItemExActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        if (this.activity.appContext.settings.isFullscreen()) {
            this.activity.disableFullscreen();
            this.activity.appContext.settings.setFullscreen(false);
        } else {
            this.activity.enableFullscreen();
            this.activity.appContext.settings.setFullscreen(true);
        }
        return true;
    }

    /**
     * Claiming the down event makes FeedItemExTouchListener report it as consumed, so the rest of
     * the gesture keeps arriving.
     */
    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        return true;
    }
}
