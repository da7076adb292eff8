/*
 * Turns horizontal flings on the feed item list into per-row actions chosen in settings: toggle
 * read, toggle star or delete. The listener owns its own gesture detector and is installed as a
 * touch listener. onTouch feeds each event to the detector, which calls back into onFling. The
 * affected row is found from the fling's start point with pointToPosition.
 */
package com.wellaren.mobile.base.activity;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.wellaren.mobile.context.SwipeEnum;
import com.wellaren.mobile.util.ErrorLogger;

final class FeedItemSwipeListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    private BaseFeedItemActivity activity;
    private Context context;

    GestureDetector detector;

    FeedItemSwipeListener(BaseFeedItemActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        this.detector = new GestureDetector(context, this);
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        return super.onDown(motionEvent);
    }

    @Override
    public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        int position;

        boolean handled = false;
        try {
            // More than 250 px of vertical travel counts as a scroll, not a swipe, and is reported
            // as unhandled.
            if (Math.abs(start.getY() - end.getY()) > 250.0f) {
                return false;
            }
            // A left swipe needs the start to be more than 120 px to the right of the end and a
            // horizontal speed above 200 px/s; for example, start x 400, end x 250 and velocity
            // -900 qualifies.
            if (start.getX() - end.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                SwipeEnum leftSwipeAction = this.activity.appContext.settings.getLeftSwipeAction();
                switch (leftSwipeAction) {
                    // With a list present, ToggleRead returns true at once. Without a list it
                    // falls through to ToggleStar, whose own check also fails and breaks to the
                    // delete block. That block finds no list either, so nothing happens and false
                    // is returned.
                    case ToggleRead:
                        if (this.activity.listView != null) {
                            position = this.activity.listView.pointToPosition((int) start.getX(), (int) start.getY());
                            this.activity.toggleRead(position);
                            return true;
                        }
                    case ToggleStar:
                        if (this.activity.listView != null) {
                            position = this.activity.listView.pointToPosition((int) start.getX(), (int) start.getY());
                            this.activity.toggleStar(position);
                            return true;
                        }
                        break;
                    // Delete breaks out of the switch to reach the deleteItem code below it.
                    case Delete:
                        break;
                    default:
                        return handled;
                }
                if (this.activity.listView != null) {
                    position = this.activity.listView.pointToPosition((int) start.getX(), (int) start.getY());
                    this.activity.deleteItem(position);
                    handled = true;
                }
            } else if (end.getX() - start.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                // Right swipes mirror the left branch, with the end point more than 120 px right
                // of the start and the action taken from the right-swipe setting.
                switch (this.activity.appContext.settings.getRightSwipeAction()) {
                    case ToggleRead:
                        if (this.activity.listView != null) {
                            position = this.activity.listView.pointToPosition((int) start.getX(), (int) start.getY());
                            this.activity.toggleRead(position);
                            return true;
                        }
                    case ToggleStar:
                        if (this.activity.listView != null) {
                            position = this.activity.listView.pointToPosition((int) start.getX(), (int) start.getY());
                            this.activity.toggleStar(position);
                            return true;
                        }
                        break;
                    case Delete:
                        break;
                    default:
                        return handled;
                }
                if (this.activity.listView != null) {
                    position = this.activity.listView.pointToPosition((int) start.getX(), (int) start.getY());
                    this.activity.deleteItem(position);
                    handled = true;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return handled;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return super.onSingleTapConfirmed(motionEvent);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            // When the detector consumes a fling, the event is turned into a cancel, so the view
            // that receives it next sees an aborted gesture rather than a tap.
            if (this.detector.onTouchEvent(motionEvent)) {
                motionEvent.setAction(MotionEvent.ACTION_CANCEL);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        // Returning false always passes the event on to the view itself, with its action changed
        // to cancel after a fling.
        return false;
    }
}
