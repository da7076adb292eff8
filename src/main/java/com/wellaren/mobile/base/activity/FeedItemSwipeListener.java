package com.wellaren.mobile.base.activity;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.wellaren.mobile.context.SwipeEnum;
import com.wellaren.mobile.util.ErrorLogger;

/**
 * Fed by onTouch. It turns horizontal flings on a list row into the configured left or right swipe
 * action.
 */
final class FeedItemSwipeListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    private BaseFeedItemActivity activity;
    private Context context;

    GestureDetector detector;

    private FeedItemSwipeListener(BaseFeedItemActivity activity, Context context) {
        this.activity = activity;
        GestureDetector gestureDetector = new GestureDetector(context, this);
        this.context = context;
        this.detector = gestureDetector;
    }

    /**
     * The byte argument is ignored. This overload only gives public access to the private
     * constructor.
     */
    public FeedItemSwipeListener(BaseFeedItemActivity activity, Context context, byte marker) {
        this(activity, context);
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        return super.onDown(motionEvent);
    }

    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        int pointToPosition;

        boolean z = false;
        try {
            // More than 250 px of vertical travel is treated as a scroll, not a swipe.
            if (Math.abs(motionEvent.getY() - motionEvent2.getY()) > 250.0f) {
                return false;
            }
            // Right-to-left swipe needs at least 120 px of horizontal travel and over 200 px/s
            // horizontal speed. The row is found from the gesture's start point.
            if (motionEvent.getX() - motionEvent2.getX() > 120.0f && Math.abs(f) > 200.0f) {
                SwipeEnum leftSwipeAction = this.activity.appContext.settings.getLeftSwipeAction();
                // With a null listView, ToggleRead falls into ToggleStar, which breaks to the
                // delete block. All three skip on the same null check, so the result stays false.
                switch (leftSwipeAction) {
                    case ToggleRead:
                        if (this.activity.listView != null) {
                            pointToPosition = this.activity.listView.pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
                            this.activity.toggleRead(pointToPosition);
                            return true;
                        }
                    case ToggleStar:
                        if (this.activity.listView != null) {
                            pointToPosition = this.activity.listView.pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
                            this.activity.toggleStar(pointToPosition);
                            return true;
                        }
                        break;
                    // Delete breaks out so the shared delete block after the switch runs.
                    case Delete:
                        break;
                    default:
                        return z;
                }
                if (this.activity.listView != null) {
                    pointToPosition = this.activity.listView.pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
                    this.activity.deleteItem(pointToPosition);
                    z = true;
                }
            } else if (motionEvent2.getX() - motionEvent.getX() > 120.0f && Math.abs(f) > 200.0f) {
                switch (this.activity.appContext.settings.getRightSwipeAction()) {
                    case ToggleRead:
                        if (this.activity.listView != null) {
                            pointToPosition = this.activity.listView.pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
                            this.activity.toggleRead(pointToPosition);
                            return true;
                        }
                    case ToggleStar:
                        if (this.activity.listView != null) {
                            pointToPosition = this.activity.listView.pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
                            this.activity.toggleStar(pointToPosition);
                            return true;
                        }
                        break;
                    case Delete:
                        break;
                    default:
                        return z;
                }
                if (this.activity.listView != null) {
                    pointToPosition = this.activity.listView.pointToPosition((int) motionEvent.getX(), (int) motionEvent.getY());
                    this.activity.deleteItem(pointToPosition);
                    z = true;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return z;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return super.onSingleTapConfirmed(motionEvent);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            if (this.detector.onTouchEvent(motionEvent)) {
                // Once a gesture is handled, the event becomes ACTION_CANCEL so the list does not
                // also treat it as a click. Returning false still passes the event on to the view.
                motionEvent.setAction(MotionEvent.ACTION_CANCEL);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return false;
    }
}
