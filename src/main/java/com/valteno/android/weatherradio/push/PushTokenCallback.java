package com.valteno.android.weatherradio.push;

import com.valteno.android.common.locationAndSearch.LocationTracker;
import com.valteno.android.common.networking.DeviceRegistration;
import com.valteno.android.common.networking.ResponseListener;
import com.valteno.android.common.networking.WebRequest;

import java.net.HttpURLConnection;

import unnamed.AppIntents;

/**
 * Handles the server responses to push token registration and update requests.
 */
final class PushTokenCallback implements ResponseListener {

	final WDTGCMIntentService service;
	String registrationId;
	
	PushTokenCallback(final WDTGCMIntentService service) {
		this.service = service;
		registrationId = null;
	}
	
	public final void onRequestComplete(final WebRequest request) {
		// Not used
	}

	public final void onResponseReceived(final WebRequest request, final byte[] responseData) {
		String extra = (String)request.getExtra();
		
		// The extra is assumed to be a non-null String set by the request builder.
		if (extra.equals("deregisterDeviceIds")) {

			boolean wasSuccessful = request.getResponseCode() == HttpURLConnection.HTTP_OK;
			// Success requires both HTTP 200 and a response body.
			wasSuccessful = wasSuccessful && responseData != null;
			
			if (wasSuccessful) {
				// We were successful so we need to continue with the registration process (by passing on the 
				// registration id).
				DeviceRegistration.getInstance().registerWithLocation(registrationId);
				AppIntents.broadcastAction("pushTokenStatus");
                // Turn on background location tracking
                LocationTracker.getInstance().setBackgroundTracking(true);
			}
		}
		else if (extra.equals("updateToken")) {
			// Not used
		}
	}
}
