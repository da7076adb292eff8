/*
 * Serves both as the gesture callback and as the row touch listener: onTouch feeds every event to
 * its own GestureDetector, which calls onFling back. The fling's start point is mapped to a
 * playlist row, and PlayListActivity carries out the chosen action.
 */
package com.wellaren.mobile.activity;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.wellaren.mobile.context.SwipeEnum;
import com.wellaren.mobile.util.ErrorLogger;

/**
 * Turns a horizontal fling on a playlist row into the swipe action of the settings, as on the
 * item lists: star toggles the star, delete deletes; the playlist has no read toggle.
 */
final class PlayListSwipeListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	private PlayListActivity activity;
	GestureDetector detector;

	PlayListSwipeListener(PlayListActivity activity, Context context) {
		this.activity = activity;
		this.detector = new GestureDetector(context, this);
	}

	@Override
	public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
		try {
			// A fling counts only if it drifts no more than 250 pixels vertically and moves faster
			// than 200 pixels per second sideways; a null start event is ignored.
			if (start == null || Math.abs(start.getY() - end.getY()) > 250.0f || Math.abs(velocityX) <= 200.0f)
				return false;
			SwipeEnum action;
			// A leftward move of more than 120 pixels picks the left action, e.g. x 400 to 250 is
			// 150; a move of 120 or less in either direction is no swipe.
			if (start.getX() - end.getX() > 120.0f)
				action = activity.appContext.settings.getLeftSwipeAction();
			else if (end.getX() - start.getX() > 120.0f)
				action = activity.appContext.settings.getRightSwipeAction();
			else
				return false;
			int position = activity.playlistView.pointToPosition((int) start.getX(), (int) start.getY());
			// Negative when the start point lies on no row, e.g. below the last one.
			if (position < 0)
				return false;
			if (action == SwipeEnum.ToggleStar) {
				activity.toggleStar(position);
				return true;
			} else if (action == SwipeEnum.Delete) {
				activity.deleteItem(position);
				return true;
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return false;
	}

	public boolean onTouch(View view, MotionEvent event) {
		try {
			if (detector.onTouchEvent(event))
				// A handled swipe must not also count as a tap on the row.
				event.setAction(MotionEvent.ACTION_CANCEL);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		// Returning false lets the list keep handling the event, which after a swipe arrives as a
		// cancelled touch.
		return false;
	}
}
