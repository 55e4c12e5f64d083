/*
 * Starts one-shot location polls on request. handleAlarm takes one reference on a shared,
 * reference-counted partial wake lock and resends the received intent as a start of this service.
 * onStartCommand takes the reply intent from INTENT_EXTRA_KEY, limits it to this package, and
 * gives it and the lock to a new LocationPollerThread. That thread broadcasts its results through
 * the reply intent, releases one reference when it ends, and stops the service once no reference
 * remains. The extra keys are prefixed with the app's package name, so the receiver and the poller
 * classes read and write identical names.
 */
package com.valteno.android.weatherradio.service.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

import com.valteno.android.common.application.WDTBaseApplication;

import unnamed.TimeUtils;

public class WDTLocationService extends Service {
    public static final String CRITERIA_VAL_EXTRA_KEY;
    public static final String ERROR_EXTRA_KEY;
    public static final String INTENT_EXTRA_KEY;
    public static final String LAST_KNOWN_EXTRA_KEY;
    public static final String LOCATION_EXTRA_KEY;
    public static final String PROVIDER_EXTRA_KEY;
    public static final String SERVICE_CLASS_NAME;
    /**
     * This is the delay given to postDelayed for the poll timeout, in milliseconds.
     */
    static final int POLLER_TIMEOUT_MS;
    /**
     * There is one lock per process, shared by every poll. It is volatile and is created lazily
     * under the class lock.
     */
    private static volatile PowerManager.WakeLock wakeLock;
    private LocationManager locationManager;

    static {
        wakeLock = null;
        INTENT_EXTRA_KEY = WDTBaseApplication.getInstance().getPackageName() + ".service.location.EXTRA_INTENT";
        ERROR_EXTRA_KEY = WDTBaseApplication.getInstance().getPackageName() + ".service.location.EXTRA_ERROR";
        LOCATION_EXTRA_KEY = WDTBaseApplication.getInstance().getPackageName() + ".service.location.EXTRA_LOCATION";
        PROVIDER_EXTRA_KEY = WDTBaseApplication.getInstance().getPackageName() + ".service.location.EXTRA_PROVIDER";
        CRITERIA_VAL_EXTRA_KEY = WDTBaseApplication.getInstance().getPackageName() + ".service.location.EXTRA_CRITERIAVAL";
        LAST_KNOWN_EXTRA_KEY = WDTBaseApplication.getInstance().getPackageName() + ".service.location.EXTRA_LASTKNOWN";
        SERVICE_CLASS_NAME = WDTBaseApplication.getInstance().getPackageName() + ".service.location.WDTLocationService";
        // The value is 30 multiples of TimeUtils.millisPerSecond.
        POLLER_TIMEOUT_MS = TimeUtils.millisPerSecond * 30;
    }

    public WDTLocationService() {
        this.locationManager = null;
    }

    /**
     * The static synchronized method and the inner block lock the same class monitor, so only one
     * lock is ever created. Reference counting means each acquire needs one release. For example,
     * with two overlapping polls the count goes 2, then 1, then 0, and only at 0 does isHeld turn
     * false so that onFinished stops the service.
     */
    private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        PowerManager.WakeLock newWakeLock;
        synchronized (WDTLocationService.class) {
            if (wakeLock == null) {
                // A partial wake lock keeps the CPU running while the screen may be off.
                newWakeLock = ((PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, SERVICE_CLASS_NAME);
                wakeLock = newWakeLock;
                newWakeLock.setReferenceCounted(true);
            } else {
                newWakeLock = wakeLock;
            }
        }
        return newWakeLock;
    }

    public static void handleAlarm(Context context, Intent intent) {
        Intent replyIntent = (Intent) intent.getExtras().get(INTENT_EXTRA_KEY);
        // An intent without a reply intent starts nothing and takes no lock reference.
        if (replyIntent != null) {
            // The lock is acquired before startService, so the CPU stays awake until the poller
            // thread releases it.
            getWakeLock(context).acquire();
            // The received intent itself is retargeted, so its extras, including the reply intent
            // and the criteria, reach onStartCommand unchanged.
            intent.setClass(context, WDTLocationService.class);
            context.startService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        this.locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras();
        Intent replyIntent = (Intent) extras.get(INTENT_EXTRA_KEY);
        // When the extra is absent the criteria default to 1. The value is only passed on to the
        // thread.
        int criteria = intent.getIntExtra(CRITERIA_VAL_EXTRA_KEY, 1);
        // Setting the package limits the broadcast to receivers inside this app.
        replyIntent.setPackage(getPackageName());
        // Each start creates its own thread. Concurrent starts therefore run polls in parallel
        // that share the one lock.
        LocationPollerThread locationPollerThread = new LocationPollerThread(this, getWakeLock(this), this.locationManager, criteria, replyIntent);
        locationPollerThread.start();
        // The same intent comes back if the process is killed.
        return START_REDELIVER_INTENT;
    }
}
