package com.wellaren.mobile.base.activity;

import android.view.MotionEvent;
import android.view.View;

final class FeedItemExTouchListener implements View.OnTouchListener {
    private BaseFeedItemExActivity activity;


    FeedItemExTouchListener(BaseFeedItemExActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // While feedItemActivityType is 3 or 4, the detector is not fed and the event is left to the view.
        // Otherwise the detector decides.
        return this.activity.appContext.feedItemActivityType != 4 && this.activity.appContext.feedItemActivityType != 3 && this.activity.gestureDetector.onTouchEvent(motionEvent);
    }
}
