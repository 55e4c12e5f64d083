/*
 * Stand-in for com.google.android.maps.Overlay of the Google Maps v1 add-on, which can't be had:
 * something drawn over the map; MapView draws each of its overlays and offers them its touches.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {
	public Overlay() {
	}

	/** Draws this overlay on the map's canvas; the base overlay has nothing of its own to draw. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A touch on the map; true when this overlay has handled it. */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
