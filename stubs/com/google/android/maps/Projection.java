/*
 * Stand-in for com.google.android.maps.Projection of the Google Maps v1 add-on, which can't be
 * had: converts between geographic points and the map view's pixels.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	/** Screen pixel of a point; fills and returns out, or a new Point when out is null. */
	Point toPixels(GeoPoint in, Point out);

	/** Geographic point under a screen pixel. */
	GeoPoint fromPixels(int x, int y);
}
