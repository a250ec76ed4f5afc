/*
 * Feeds every touch event to a GestureDetector and reacts only to flings. A fling counts as a
 * swipe when its movement is mainly horizontal and both distance and speed are over 100.
 * Subclasses override the two swipe methods.
 */
package com.ixvilin.application.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a horizontal fling on a view into onSwipeLeft/onSwipeRight; the value they return is
 * what the touch reports as handled.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	private final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// e1 can be null when the detector did not see the down event of the gesture.
				if (e1 == null)
					return false;
				float diffX = e2.getX() - e1.getX();
				float diffY = e2.getY() - e1.getY();
				// A fling 150 px to the right, 40 px down and at 300 px/s calls onSwipeRight. The
				// same fling over only 80 px returns false.
				if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD
						&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
					return diffX > 0 ? onSwipeRight() : onSwipeLeft();
				return false;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * By default neither swipe is handled.
	 */
	public boolean onSwipeLeft() {
		return false;
	}

	public boolean onSwipeRight() {
		return false;
	}
}
