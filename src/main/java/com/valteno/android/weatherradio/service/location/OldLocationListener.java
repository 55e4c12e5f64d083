/*
 * Forwards each fix from the old service's continuous updates as an explicit broadcast to
 * WDTLocationReceiver. Provider and status events are ignored.
 */
package com.valteno.android.weatherradio.service.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.valteno.android.common.application.WDTBaseApplication;

final class OldLocationListener implements LocationListener {
    final WDTLocationServiceOld oldService;

    OldLocationListener(WDTLocationServiceOld wDTLocationServiceOld) {
        this.oldService = wDTLocationServiceOld;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // The intent names a component, so it goes only to WDTLocationReceiver. It is built on the
        // application instance, so it does not depend on the service's context.
        Intent intent = new Intent(WDTBaseApplication.getInstance(), WDTLocationReceiver.class);
        // This key string is built the same way as WDTLocationService.LOCATION_EXTRA_KEY, so the
        // receiver finds the fix under its own key.
        intent.putExtra(WDTLocationServiceOld.LOCATION_EXTRA_KEY, location);
        this.oldService.sendBroadcast(intent);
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
