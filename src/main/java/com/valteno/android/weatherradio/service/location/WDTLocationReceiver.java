/*
 * Turns location broadcasts into LocationTracker calls. A fix goes to onLocationChanged.
 * onReceiverError is then called on every broadcast: with an empty string after a fix, or with the
 * error extra when no fix came.
 */
package com.valteno.android.weatherradio.service.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.locationAndSearch.LocationTracker;

public class WDTLocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WDTBaseApplication.logDebugWithTag("WDTLocationReceiver", "onReceive");
        Bundle extras = intent.getExtras();
        // Both the poller's success broadcasts and OldLocationListener put the fix under this key.
        Location location = (Location) extras.get(WDTLocationService.LOCATION_EXTRA_KEY);
        // An empty string means no error. It stays empty on the fix path and replaces a missing
        // error extra on the other path.
        String error = "";
        LocationTracker tracker = LocationTracker.getInstance();
        if (location != null) {
            tracker.onLocationChanged(location);
        } else {
            extras.get(WDTLocationService.LAST_KNOWN_EXTRA_KEY);
            error = (String) extras.get(WDTLocationService.ERROR_EXTRA_KEY);
            if (error == null) {
                error = "";
            }
        }
        // This is reached on both paths, so the tracker hears about every broadcast, including
        // successful ones.
        tracker.onReceiverError(error);
    }
}
