/*
 * Lets rows be reordered by their handle. A down press on a visible handle is intercepted, which
 * sends the rest of the gesture to onTouchEvent, and the release reports the move to the
 * DropListener. Rows are not moved on screen; reordering the data is left to the listener.
 */
package com.wellaren.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.meecel.feedreader.RssDemonWhiteAd.R;

/**
 * A ListView whose rows can be dragged by their handle (view playlist_item_handle): the dragged
 * row fades while it moves, and the drop calls DropListener.drop(from, to) with the row under
 * the finger as target.
 */
public class TouchListView extends ListView {
	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener dropListener;
	/**
	 * INVALID_POSITION when no drag is in progress; otherwise the position of the row the drag
	 * began on.
	 */
	private int dragFrom = INVALID_POSITION;
	private View dragRow;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && dropListener != null) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				// Child indexes count from the first visible row, so position 9 with row 7 at the
				// top is child 2.
				View row = getChildAt(position - getFirstVisiblePosition());
				View handle = row.findViewById(R.id.playlist_item_handle);
				// The touch is made row-relative because the handle's left and right are measured
				// in its parent, so the handle must sit directly inside the row.
				int x = (int) ev.getX() - row.getLeft();
				if (handle != null && handle.getVisibility() == VISIBLE && x >= handle.getLeft()
						&& x < handle.getRight()) {
					dragFrom = position;
					dragRow = row;
					row.setAlpha(0.5f);
					// Returning true takes the gesture from the list, so the list does not scroll
					// and the row is not clicked.
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragFrom == INVALID_POSITION)
			return super.onTouchEvent(ev);
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int from = dragFrom;
			dragFrom = INVALID_POSITION;
			dragRow.setAlpha(1f);
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Above the first row or below the last one: the drop goes to that end.
			if (to == INVALID_POSITION)
				to = ev.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
			// A cancelled gesture, or a drop on the starting row, only ends the drag.
			if (action == MotionEvent.ACTION_UP && to != from && to != INVALID_POSITION)
				dropListener.drop(from, to);
		}
		// While a drag is in progress every event is consumed, so moving the finger never scrolls
		// the list.
		return true;
	}
}
