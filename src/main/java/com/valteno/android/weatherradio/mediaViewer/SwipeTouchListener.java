/*
 * Hands every touch on the view to a gesture detector, and returns the detector's answer as
 * whether the touch was handled.
 */
package com.valteno.android.weatherradio.mediaViewer;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Passes the image's touches to the swipe detector.
 */
final class SwipeTouchListener implements View.OnTouchListener {
	private final GestureDetector detector;

	SwipeTouchListener(GestureDetector detector) {
		this.detector = detector;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// SwipeListener claims onDown, so the press returns true and the rest of the gesture,
		// including any fling, keeps coming here.
		return detector.onTouchEvent(event);
	}
}
