/*
 * Keeps location updates running continuously for as long as the service lives. onStartCommand
 * maps the saved backgroundTrackingAccuracy level to a minimum time and a minimum distance, then
 * registers one OldLocationListener with both the GPS and network providers. That listener
 * forwards every fix to WDTLocationReceiver, and onDestroy unregisters it. The levels 0 to 2 are
 * the values written by the background tracking settings screen.
 */
package com.valteno.android.weatherradio.service.location;

import android.app.Service;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import com.valteno.android.common.application.WDTBaseApplication;

import unnamed.AppPreferences;
import unnamed.ResourceUtils;
import unnamed.TimeUtils;

public class WDTLocationServiceOld extends Service {
    public static final String CRITERIA_VAL_EXTRA_KEY;
    public static final String LOCATION_EXTRA_KEY;
    public static final String SERVICE_CLASS_NAME;
    LocationManager locationManager;
    private LocationListener locationListener;

    static {
        SERVICE_CLASS_NAME = WDTBaseApplication.getInstance().getApplicationContext().getPackageName() + ".service.location.WDTLocationService";
        CRITERIA_VAL_EXTRA_KEY = WDTBaseApplication.getInstance().getPackageName() + ".service.location.extraCriteriaVal";
        // This string matches WDTLocationService.LOCATION_EXTRA_KEY, so WDTLocationReceiver can
        // read fixes from either service.
        LOCATION_EXTRA_KEY = WDTBaseApplication.getInstance().getPackageName() + ".service.location.EXTRA_LOCATION";
    }

    public WDTLocationServiceOld() {
        // The listener is created once per service instance, so the object registered in
        // onStartCommand is the same one removed in onDestroy.
        this.locationListener = new OldLocationListener(this);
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
        super.onDestroy();
        // This single call removes the listener's registrations for both providers.
        this.locationManager.removeUpdates(this.locationListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the preference is unset the level defaults to 0, which selects the long interval
        // and the largest distance.
        int accuracy = AppPreferences.getPrefs().getInt("backgroundTrackingAccuracy", 0);
        // Only the resource chosen by the switch is unboxed, so only that one is dereferenced.
        Integer shortInterval = (Integer) ResourceUtils.getResource("locationPollingIntervalShort", "integer");
        Integer mediumInterval = (Integer) ResourceUtils.getResource("locationPollingIntervalMedium", "integer");
        Integer longInterval = (Integer) ResourceUtils.getResource("locationPollingIntervalLong", "integer");
        // minDistance is in meters, minTime in milliseconds.
        int minDistance = 0;
        int minTime = 0;
        // The switch maps level 0 to the long interval and 3218, level 1 to the medium interval
        // and 800, and level 2 to the short interval and 10. For example, at level 1 with a medium
        // resource of N, minTime is N times TimeUtils.millisPerMinute and minDistance is 800.
        switch (accuracy) {
            case 0:
                minTime = TimeUtils.millisPerMinute * longInterval.intValue();
                minDistance = 3218;
                break;
            case 1:
                minTime = TimeUtils.millisPerMinute * mediumInterval.intValue();
                minDistance = 800;
                break;
            case 2:
                minTime = TimeUtils.millisPerMinute * shortInterval.intValue();
                minDistance = 10;
                break;
            default:
                // Unknown level: the service stops itself, but the calls below still register with
                // zero limits until onDestroy removes them.
                stopSelf();
                minDistance = 0;
                minTime = 0;
                break;
        }
        this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this.locationListener);
        this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, this.locationListener);
        // The system restarts the service without the intent after a kill.
        return START_STICKY;
    }
}
