/*
 * Runs one short location poll on its own handler thread while holding a wake lock. Once the
 * looper is ready, startPolling posts a timeout and registers one listener with both the GPS and
 * network providers, with no minimum time or distance. PollerLocationListener and
 * PollerTimeoutTask read and update this thread's package-visible fields, and each of them ends by
 * calling quit. When run returns, releaseWakeLock removes the updates and drops the lock, and once
 * the lock is no longer held the service is stopped.
 */
package com.valteno.android.weatherradio.service.location;

import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.PowerManager;

final class LocationPollerThread extends WakeLockHandlerThread {
    /**
     * Stored from the constructor argument; nothing in this class reads it.
     */
    private int criteria;
    Handler handler;
    Intent intent;
    LocationManager locationManager;
    private LocationListener locationListener;
    String provider;
    final WDTLocationService service;
    Runnable timeoutTask;
    int updateCount;

    LocationPollerThread(WDTLocationService service, PowerManager.WakeLock wakeLock, LocationManager locationManager, int criteria, Intent intent) {
        super(wakeLock, "WDTLocationService-PrivatePollerThread");
        this.locationManager = null;
        this.criteria = 0;
        this.intent = null;
        this.timeoutTask = null;
        // The Handler is bound to the looper of the thread that constructs this object, which is
        // the service's thread when it is built in onStartCommand. So the timeout runs there, not
        // on this poller thread.
        this.handler = new Handler();
        this.updateCount = 0;
        // A single listener instance is shared by both providers, so it can be removed in one call
        // and fixes from either provider add to the same count.
        this.locationListener = new PollerLocationListener(this);
        this.service = service;
        this.locationManager = locationManager;
        this.intent = intent;
        this.criteria = criteria;
    }

    @Override
    protected final void startPolling() {
        this.timeoutTask = new PollerTimeoutTask(this);
        this.handler.postDelayed(this.timeoutTask, WDTLocationService.POLLER_TIMEOUT_MS);
        // These are reset before any provider is registered. A null provider tells
        // PollerTimeoutTask to fall back to the network provider.
        this.updateCount = 0;
        this.provider = null;
        // This runs from onLooperPrepared on this thread, and no looper argument is passed, so
        // fixes are delivered on this thread's looper.
        this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this.locationListener);
        this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, this.locationListener);
    }

    @Override
    protected final void releaseWakeLock() {
        // Updates are removed before the lock is released, so no broadcast can come from this poll
        // after it has ended.
        this.locationManager.removeUpdates(this.locationListener);
        super.releaseWakeLock();
    }

    @Override
    protected final void onFinished() {
        // This is called only after the shared lock is no longer held by any poller.
        this.service.stopSelf();
    }
}
