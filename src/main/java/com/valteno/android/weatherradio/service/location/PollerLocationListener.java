/*
 * Receives fixes for LocationPollerThread on that thread's looper. It broadcasts each fix as a
 * copy of the caller's reply intent with the Location added, and it ends the poll after the second
 * fix, whichever provider sent it.
 */
package com.valteno.android.weatherradio.service.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class PollerLocationListener implements LocationListener {
    final LocationPollerThread poller;

    PollerLocationListener(LocationPollerThread locationPollerThread) {
        this.poller = locationPollerThread;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // The provider of the latest fix is kept so that a later timeout can report that
        // provider's last known location.
        this.poller.provider = location.getProvider();
        // Each fix gets its own copy, so extras are never added to the shared template intent.
        Intent intent = new Intent(this.poller.intent);
        intent.putExtra(WDTLocationService.LOCATION_EXTRA_KEY, location);
        this.poller.service.sendBroadcast(intent);
        this.poller.updateCount++;
        // For example, a GPS fix makes the count 1 and a network fix then makes it 2, which stops
        // the poll. The timeout is removed first so it cannot also broadcast an error after this
        // success.
        if (this.poller.updateCount == 2) {
            this.poller.handler.removeCallbacks(this.poller.timeoutTask);
            this.poller.quit();
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
