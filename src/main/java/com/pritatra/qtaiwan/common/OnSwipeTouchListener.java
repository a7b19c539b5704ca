package com.pritatra.qtaiwan.common;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a horizontal swipe when the finger lifts. Subclasses override onSwipeLeft and
 * onSwipeRight; the value they return is what onTouch returns for that ACTION_UP, so true keeps
 * the view from handling it. Every other event goes on to the view.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	private static final float SWIPE_THRESHOLD = 100;

	private float downX;
	private float downY;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;

			case MotionEvent.ACTION_UP:
				float diffX = event.getX() - downX;
				float diffY = event.getY() - downY;
				if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(diffX) > Math.abs(diffY)) {
					if (diffX > 0) {
						result = onSwipeRight();
					} else {
						result = onSwipeLeft();
					}
				}
				break;

			default:
				break;
		}
		return result;
	}

	/**
	 * The finger moved right.
	 */
	public boolean onSwipeRight() {
		return false;
	}

	/**
	 * The finger moved left.
	 */
	public boolean onSwipeLeft() {
		return false;
	}
}
