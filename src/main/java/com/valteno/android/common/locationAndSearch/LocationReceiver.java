package com.valteno.android.common.locationAndSearch;

import android.location.Location;

/**
 * The Interface LocationReceiver.
 */
public interface LocationReceiver {
	
	/**
	 * On location.
	 *
	 * @param location the location
	 */
	void onLocation(Location location);

}
