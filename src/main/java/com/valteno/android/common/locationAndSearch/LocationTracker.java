/*
 * Singleton that gathers fixes from the network and GPS providers, keeps the current fix, the last
 * accepted fix and that fix's tile code, and broadcasts when the accepted fix or its tile changes.
 * Fixes reach onLocationChanged, which filters them with LocationUtils.isBetterLocation, notifies
 * the registered LocationReceiver, may append a debug log entry and passes every fix, null
 * included, to TargetPhoneLocationManager. setBackgroundTracking switches between foreground
 * provider updates and a repeating wakeup alarm, and requestingUpdates and alarmScheduled record
 * which of the two is active.
 */
package com.valteno.android.common.locationAndSearch;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.SystemClock;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.weatherradio.service.location.WDTAlarmManagerReceiver;
import com.valteno.android.weatherradio.service.location.WDTLocationReceiver;
import com.valteno.android.weatherradio.service.location.WDTLocationService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import unnamed.AppIntents;
import unnamed.AppPreferences;
import unnamed.BuildExpiry;
import unnamed.LocationUtils;
import unnamed.ResourceUtils;
import unnamed.TimeUtils;

// Aggregates location updates to handle location changes and tile changes
public final class LocationTracker {
    /**
     * Created by the first getInstance call and shared by all later callers.
     */
    private static LocationTracker instance;
    /**
     * Thirty seconds, the minimum time between provider updates in every requestLocationUpdates
     * call here.
     */
    private static final int updateIntervalMs = TimeUtils.millisPerSecond * 30;
    /**
     * Set by onReceiverError and wrapped in a new Exception by getLastException.
     */
    String lastError;
    /**
     * The same listener object goes to every requestLocationUpdates and removeUpdates call, so a
     * removal matches what was registered.
     */
    LocationListener locationListener = new LocationListenerAdapter(this);
    /**
     * Latest non-null fix, kept whether or not it was accepted.
     */
    private Location currentLocation;
    /**
     * Last fix that passed isBetterLocation; each new fix is judged against it, and
     * setBackgroundTracking saves its coordinates.
     */
    private Location lastAcceptedLocation;
    /**
     * Tile code of the accepted fix from LlgCoordinates.encodeCoordinates; null until a fix is
     * accepted and again after a null fix.
     */
    private String currentTile;
    private LocationManager locationManager = null;
    private LocationReceiver locationCallback;
    /**
     * True while setBackgroundTracking has foreground provider updates registered.
     */
    private boolean requestingUpdates;
    /**
     * True while the repeating alarm is pending; alarmIntent keeps the PendingIntent needed to
     * cancel it.
     */
    private boolean alarmScheduled;
    private PendingIntent alarmIntent;

    private LocationTracker() {
    }

    /**
     * Synchronized so concurrent first calls create one instance. The stored fixes are seeded from
     * the last known location only when location is enabled; otherwise both stay null.
     */
    public static synchronized LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
            instance.locationManager = (LocationManager) WDTBaseApplication.getInstance().
                    getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            instance.requestingUpdates = false;
            instance.alarmScheduled = false;

            if (LocationUtils.isLocationEnabled()) {
                instance.currentLocation = LocationUtils.lastKnownLocation();
                instance.lastAcceptedLocation = instance.currentLocation;
            }
        }

        return instance;
    }

    /**
     * Appends to a file named after the package plus .location.log in the app files directory; the
     * append flag is file.exists(), so the first write creates the file. An IOException is printed
     * and the entry dropped.
     */
    private static void writeDebugLog(String line) {
        File storageDir = WDTBaseApplication.getInstance().getFilesDir();
        String fileName = WDTBaseApplication.getInstance().getPackageName();
        fileName = fileName + ".location.log";
        File file = new File(storageDir, fileName);

        try {
            BufferedWriter out = new BufferedWriter(new FileWriter(file.getAbsolutePath(), file.exists()));

            out.write(line);
            out.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void onLocationChanged(Location location) {
        // update the current location stored by the activity
        if (location != null) {
            // Every non-null fix becomes current, even one rejected below.
            this.currentLocation = location;
            // The fix is compared with the previous accepted fix, which may be null.
            if (LocationUtils.isBetterLocation(location, this.lastAcceptedLocation)) {
                // let the receiver know about the location change
                if (locationCallback != null) {
                    locationCallback.onLocation(location);
                }

                // A fix equal to the accepted one still reaches the callback but sends no
                // broadcast.
                if (!location.equals(this.lastAcceptedLocation)) {
                    this.lastAcceptedLocation = location;
                    AppIntents.broadcastAction("lastAcceptedLocation");

                    // now we check the tile change
                    String newTile = LlgCoordinates.encodeCoordinates((float) location.getLatitude(), (float) location.getLongitude());
                    // The tile is recomputed from float coordinates, so moving within one tile
                    // gives the location broadcast without the tile broadcast.
                    if ((this.currentTile == null) || (!newTile.equals(this.currentTile))) {
                        this.currentTile = newTile;
                        AppIntents.broadcastAction("currentLocationTile");
                    }
                }
            }
        }
        else {
            // Clearing all three means the next accepted fix differs from a null
            // lastAcceptedLocation and finds a null tile, so both broadcasts fire.
            this.currentTile = null;
            this.lastAcceptedLocation = null;
            this.currentLocation = null;
        }

        // append an entry to the location debug log
        if (BuildExpiry.expiryEnabled) {
            StringBuilder sb = new StringBuilder();
            sb.append("\r\n");
            sb.append(new Date().toString() + " )");
            if (location != null) {
                sb.append("Time: " + TimeUtils.formatTime(location.getTime(), "%b %e, %Y %l:%M %p"));
                sb.append("; Provider: " + location.getProvider());
                sb.append("; Latitude: " + location.getLatitude());
                sb.append("; Longitude: " + location.getLongitude());
                sb.append("; Altitude: " + location.getAltitude());
                sb.append("; Accuracy: " + location.getAccuracy());
                sb.append("; Bearing: " + location.getBearing());

                String tile = LlgCoordinates.encodeCoordinates((float) location.getLatitude(), (float) location.getLongitude());
                sb.append("; Tile: " + tile);
            }

            sb.append("\r\n\r\n");
            writeDebugLog(sb.toString());
        }

        // report most recent location to MAS
        TargetPhoneLocationManager.getInstance().reportLocation(location);
    }

    /**
     * Registers network updates and, if GPS is enabled, GPS updates, both at 30 s and 500 m
     * minimums, unless setBackgroundTracking already has foreground updates on. requestingUpdates
     * is left as it is here.
     */
    public final void startUpdates(LocationReceiver callback) {
        this.locationCallback = callback;

        // The callback was stored above either way, so a second call swaps the receiver without
        // registering again when foreground updates are on.
        if (!requestingUpdates) {
            // request the updates
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    LocationTracker.updateIntervalMs,
                    500.0f, this.locationListener);

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        LocationTracker.updateIntervalMs,
                        500.0f, this.locationListener);
            }
        }
    }

    /**
     * The message is both kept for getLastException and appended to the debug log.
     */
    public final void onReceiverError(String message) {
        this.lastError = message;
        writeDebugLog("\nError in receiver: " + this.lastError + "\n");
    }

    /**
     * First tears down the active mode: foreground updates, after saving the accepted coordinates,
     * or the alarm. Then, if location is enabled, starts background polling when foreground is
     * false or foreground updates when it is true.
     */
    public final void setBackgroundTracking(boolean foreground) {
        if (requestingUpdates) {
            if (requestingUpdates) {
                locationManager.removeUpdates(locationListener);

                // 0,0 is saved when no fix has been accepted.
                float lastLong = 0.0f;
                float lastLat = 0.0f;

                if (lastAcceptedLocation != null) {
                    lastLong = (float) lastAcceptedLocation.getLongitude();
                    lastLat = (float) lastAcceptedLocation.getLatitude();
                }

                // X holds longitude and Y latitude; TargetPhoneLocationManager reads both back as
                // the sloc value when it registers a target.
                AppPreferences.putFloatPref(lastLong, "lastLocationX");
                AppPreferences.putFloatPref(lastLat, "lastLocationY");
                AppPreferences.commitPrefs();

                requestingUpdates = false;
            }
        }
        else if (alarmScheduled) {
            // Reached only when foreground updates were off; the cancel uses the alarmIntent kept
            // from when the alarm was set.
            AlarmManager mgr = (AlarmManager) WDTBaseApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
            mgr.cancel(alarmIntent);
            alarmScheduled = false;
        }

        if (LocationUtils.isLocationEnabled()) {
            // Polling is scheduled only if WDTLocationService isn't running and the
            // backgroundTracking preference is on.
            if (!foreground) {
                boolean alreadyTracking = false;

                // check whether the location service is already running
                ActivityManager manager = (ActivityManager) WDTBaseApplication.getInstance().
                        getSystemService(Context.ACTIVITY_SERVICE);
                // Every running service is checked; a match on WDTLocationService's class name
                // skips scheduling.
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (WDTLocationService.SERVICE_CLASS_NAME.equals(service.service.getClassName())) {
                        alreadyTracking = true;
                    }
                }

                if ((!alreadyTracking) && (AppPreferences.getBoolPref("backgroundTracking"))) {
                    // collect intervals
                    Integer pollShort = (Integer) ResourceUtils.getResource("locationPollingIntervalShort", "integer");

                    Integer pollMedium = (Integer) ResourceUtils.getResource("locationPollingIntervalMedium", "integer");

                    Integer pollLong = (Integer) ResourceUtils.getResource("locationPollingIntervalLong", "integer");

                    // setup the alarm
                    int interval;
                    // Accuracy 0 picks the long interval, 1 the medium one and any other value the
                    // short one; each resource counts minutes, so a value of 15 gives 15 *
                    // millisPerMinute = 900000 ms.
                    switch (AppPreferences.getStoredInt("backgroundTrackingAccuracy")) {
                        case 0:
                            interval = TimeUtils.millisPerMinute * pollLong.intValue();
                            break;
                        case 1:
                            interval = TimeUtils.millisPerMinute * pollMedium.intValue();
                            break;
                        default:
                            interval = TimeUtils.millisPerMinute * pollShort.intValue();
                            break;
                    }

                    Intent svcIntent = new Intent(WDTBaseApplication.getInstance(), WDTAlarmManagerReceiver.class);
                    Intent receiverIntent = new Intent(WDTBaseApplication.getInstance(), WDTLocationReceiver.class);
                    // The receiver intent travels as an extra inside the alarm's broadcast intent
                    // under WDTLocationService.INTENT_EXTRA_KEY.
                    svcIntent.putExtra(WDTLocationService.INTENT_EXTRA_KEY, receiverIntent);

                    // Request code 2 with FLAG_CANCEL_CURRENT cancels any earlier matching
                    // PendingIntent, so only the newest one stays valid.
                    alarmIntent = PendingIntent.getBroadcast(WDTBaseApplication.getInstance(), 2, svcIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                    AlarmManager alarms = (AlarmManager) WDTBaseApplication.getInstance().
                            getSystemService(Context.ALARM_SERVICE);

                    // The first alarm is due at once, at the current elapsed time, and then every
                    // interval, waking the device.
                    alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime(),
                            interval,
                            alarmIntent);

                    alarmScheduled = true;
                }
            }
            else {
                // The flag is set before registering so the next setBackgroundTracking call
                // removes these updates; unlike startUpdates, network updates are asked for only
                // when that provider is enabled.
                requestingUpdates = true;

                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            LocationTracker.updateIntervalMs,
                            500.0f, this.locationListener);
                }

                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            LocationTracker.updateIntervalMs,
                            500.0f, this.locationListener);
                }
            }
        }
    }

    public final String getTileId() {
        return currentTile;
    }

    /**
     * Returns the accepted fix, not currentLocation.
     */
    public final Location getLastLocation() {
        return lastAcceptedLocation;
    }

    /**
     * A new Exception is built on every call; its message is null until onReceiverError has run.
     */
    public final Exception getLastException() {
        return new Exception(lastError);
    }

    /**
     * The callback is cleared so later fixes notify no receiver; removeUpdates runs only when
     * requestingUpdates is false, so updates set up by setBackgroundTracking stay registered.
     */
    public final void stopUpdates() {
        this.locationCallback = null;

        if (!requestingUpdates) {
            locationManager.removeUpdates(this.locationListener);
        }
    }
}
