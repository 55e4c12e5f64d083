/*
 * Stand-in for com.google.android.maps.MapActivity of the Google Maps v1 add-on, which can't be
 * had: the activity base class every screen holding a MapView extends.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	/** Whether the screen shows route information; each map screen answers for itself. */
	protected abstract boolean isRouteDisplayed();
}
