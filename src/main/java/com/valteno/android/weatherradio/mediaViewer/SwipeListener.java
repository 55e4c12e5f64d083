package com.valteno.android.weatherradio.mediaViewer;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A mostly horizontal fling moves the viewer: right to left shows the next item, left to right the
 * previous one.
 */
final class SwipeListener extends GestureDetector.SimpleOnGestureListener {
	final WDTMediaViewerActivity activity;

	SwipeListener(WDTMediaViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		// Must be claimed, or the detector sees no fling.
		return true;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Flings that are vertical or lean vertical are ignored and left to other handlers.
		if (Math.abs(velocityX) <= Math.abs(velocityY)) {
			return false;
		}
		// A negative velocityX means right to left, which moves to the next item (+1).
		activity.step(velocityX < 0 ? 1 : -1);
		return true;
	}
}
