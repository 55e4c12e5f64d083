/*
 * Passes Android location callbacks on to a LocationTracker. Each new fix goes to the tracker and
 * then clears its lastError. Provider status changes are turned into a readable message, or null
 * once the provider is available, and reported through onReceiverError. Enable and disable
 * callbacks are ignored.
 */
package com.valteno.android.common.locationAndSearch;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

/**
 * The Class LocationListenerAdapter.
 */
final class LocationListenerAdapter implements LocationListener {

	/** The tracker. */
	final LocationTracker tracker;

	/**
	 * Instantiates a new adapter.
	 *
	 * @param tracker the location tracker
	 */
	LocationListenerAdapter(LocationTracker tracker) {
		this.tracker = tracker;
	}

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onLocationChanged(android.location.Location)
	 */
	@Override
	public final void onLocationChanged(Location location) {
		tracker.onLocationChanged(location);
		// The error is cleared only after the tracker has handled the fix, so during
		// onLocationChanged the tracker still sees the previous error.
		tracker.lastError = "";
	}

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
	 */
	@Override
	public final void onProviderDisabled(String provider) {
	}

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
	 */
	@Override
	public final void onProviderEnabled(String provider) {
	}

	/* (non-Javadoc)
	 * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
	 */
	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {

		// The message is the provider prefix followed by the status phrase. A provider other than
		// network or GPS gets no prefix, so only the phrase is reported.
		StringBuilder errMsg = new StringBuilder();
        if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            errMsg.append("The network provider ");
        } else if (provider.equals(LocationManager.GPS_PROVIDER)) {
        	errMsg.append("The GPS provider ");
        }
        
        switch(status)
        {
        case LocationProvider.OUT_OF_SERVICE:
        	errMsg.append("is out of service.");
        	break;
        	
        case LocationProvider.TEMPORARILY_UNAVAILABLE:
        	errMsg.append("is temporarily unavailable.");
        	break;
        	
        case LocationProvider.AVAILABLE:
        	// Setting the builder to null makes the tracker receive null instead of text, which
        	// means no error.
        	errMsg = null;
        	break;
        	
        	// An unknown status adds no phrase. For the GPS provider, "The GPS provider " with its
        	// trailing space is reported as it is; for any other provider, an empty string is
        	// reported.
        	default:
        }
        
		tracker.onReceiverError(errMsg == null ? null : errMsg.toString());
	}

}
