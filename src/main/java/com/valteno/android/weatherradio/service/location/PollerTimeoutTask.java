/*
 * Runs on the handler's looper when fewer than two fixes arrived within POLLER_TIMEOUT_MS. It
 * broadcasts the reply intent with an error text and a last known location, then ends the poll by
 * quitting the thread.
 */
package com.valteno.android.weatherradio.service.location;

import android.content.Intent;
import android.location.LocationManager;

final class PollerTimeoutTask implements Runnable {
    final LocationPollerThread poller;

    PollerTimeoutTask(LocationPollerThread locationPollerThread) {
        this.poller = locationPollerThread;
    }

    @Override
    public final void run() {
        // This uses the provider of the most recent fix if one arrived, otherwise the network
        // provider.
        String provider = this.poller.provider != null ? this.poller.provider : LocationManager.NETWORK_PROVIDER;
        Intent intent = new Intent(this.poller.intent);
        intent.putExtra(WDTLocationService.ERROR_EXTRA_KEY, "Timeout!");
        // getLastKnownLocation may return null, and in that case the extra carries null.
        intent.putExtra(WDTLocationService.LAST_KNOWN_EXTRA_KEY, this.poller.locationManager.getLastKnownLocation(provider));
        this.poller.service.sendBroadcast(intent);
        this.poller.quit();
    }
}
