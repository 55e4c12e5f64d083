/*
 * Application subclass that acts as a process-wide singleton, published in onCreate, and offers
 * static logging helpers that number each message. It registers itself with
 * WDTApplicationStateService, which reports foreground and background changes. Foreground restarts
 * alert refresh, media updates, the playback service and analytics, and background stops them. MAS
 * work is started and stopped here, and the running flag is saved in the "masRunning" preference
 * so that resumeMasIfRunning can start it again later. Registered activities are kept so they can
 * all be finished, and the latest one hosts the progress dialog.
 */
package com.valteno.android.common.application;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.maps.MapView;
import com.valteno.android.common.locationAndSearch.LocationTracker;
import com.valteno.android.common.locationAndSearch.TargetPhoneLocationManager;
import com.valteno.android.common.networking.DeviceRegistration;
import com.valteno.android.weatherradio.alerts.AlertTypeFilter;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AlertsManager;
import unnamed.AnalyticsManager;
import unnamed.AppConfig;
import unnamed.AppPreferences;
import unnamed.DisplayUtils;
import unnamed.MediaConfig;

/**
 * Application class. This is also where application lifecycle events are
 * managed.
 *
 */
public class WDTBaseApplication extends Application implements AppStateListener {
    /**
     * Counter shared by every log call; it is incremented before the message is formatted, so the
     * first message is numbered 1.
     */
    private static int logCount = 0;
    private static int initCount = 0;
	/**
	 * Set in onCreate and null before then, so static callers such as showProgress check it first.
	 */
	private static WDTBaseApplication instance = null;
	/**
	 * Created lazily by registerActivity and null until the first registration.
	 */
	private ArrayList activities;
	/**
	 * True between onForeground and onBackground, and reset to false in onCreate.
	 */
	private boolean active;
	private String appName;
	private MapView mapView;
    /**
     * Mirrored into the "masRunning" preference by startMas and stopMas.
     */
    private boolean masRunning = false;
	
	/* Logging Methods */
    private static void log(LogLevel logLevel, String message) {
    	final String output = "ACME " + ++logCount + "] " + message;
    	
    	// Each level maps to Log.d, Log.i or Log.e under the same tag; a level missing from the
    	// switch would log nothing.
    	switch (logLevel) {
    	case DEBUG:
    		Log.d("WeatherRadio", output);
    		break;
    	case INFO:
    		Log.i("WeatherRadio", output);
    		break;
    	case ERROR:
    		Log.e("WeatherRadio", output);
    		break;
    	}
    }
    
    /**
     * Unlike the other helpers, this one adds no tag; logDebugWithTag gives it the same "tag:
     * message" form that logInfo and logError use.
     */
    public static void logDebug(String message) {
    	log(LogLevel.DEBUG, message);
    }
    
    public static void logDebugWithTag(String tag, String message) {
    	logDebug(tag + ": " + message);
    }
    
    public static void logInfo(String tag, String message) {
    	log(LogLevel.INFO, tag + ": " + message);
    }
    
    public static void logError(String tag, String message) {
    	log(LogLevel.ERROR, tag + ": " + message);
    }

    /**
     * Callback for when a web request is sent.
     */
    public static void onWebRequestStarted() {
    }

    /**
     * Callback for when the response to a web request is handled.
     */
    public static void onWebRequestHandled() {
    }
    
    /**
     * Returns the list of activities; null by default.
     */
    public static ArrayList getActivities() {
    	return null;
    }
    
    public static WDTBaseApplication getInstance() {
        return instance;
    }

    /**
     * Returns the last segment of the package name as the application name.
     */
    public final String getAppName() {
    	// The name is computed once and cached. For example, "a.b.radio" has its last dot at index
    	// 3, so the name is "radio". With no dot, lastIndexOf returns -1 and the whole package
    	// name is returned.
    	if (appName == null) {
    		String pkg = getPackageName();
    		appName = pkg.substring(pkg.lastIndexOf(".") + 1, pkg.length());
    	}
    	
    	return appName;
    }

    /**
     * Return the current version name for the application as defined in
     * AndroidManifest.xml
     */
    public final String getVersionName() {
        // Stays null when the package manager can't find this package, so callers must handle
        // null.
        String versionName = null;
        try {
            PackageInfo pkgInfo = getPackageManager().getPackageInfo(
                        getPackageName(), 0);
            versionName = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return versionName;
    }

    @Override
    public void onCreate() {
    	super.onCreate();
    	// The instance is published before the init calls so that any code they trigger can
    	// already reach getInstance.
    	instance = this;
    	DisplayUtils.init((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        AppConfig.init(this);
    	// The state service calls onForeground from its own onCreate and onBackground from its
    	// onDestroy.
    	WDTApplicationStateService.register(this);
        active = false;

    	try {
    		// Loads the AsyncTask class early.
    		Class.forName("android.os.AsyncTask");
    	} catch (ClassNotFoundException ex){
    		// Ignore me
    	}
    }
    
	@Override
	public final void onForeground() {
		active = true;
        // Registrations are restored only once MAS has started; background tracking also requires
        // GCMRegistrar to report this device as registered.
        if (masRunning) {
            DeviceRegistration.getInstance().restoreRegistrations();
            if (GCMRegistrar.isRegistered(this)) {
                LocationTracker.getInstance().setBackgroundTracking(true);
            }
        }
        // onBackground stops these same refresh, update and analytics jobs.
        AlertsManager.getInstance().startRefresh();


        MediaConfig.getInstance().restartUpdates();
        WDTAlertPlaybackService.launch();
        AnalyticsManager.getInstance().startSession(this);
	}
	
	@Override
	public final void onBackground() {
        if (isMasRunning()) {
            LocationTracker.getInstance().setBackgroundTracking(false);
        }
        AlertsManager.getInstance().stopRefresh();
        MediaConfig.getInstance().cancelUpdates();
        active = false;
        AnalyticsManager.getInstance().stopSession();
	}
	
    public final void registerActivity(Activity activity) {
        // The ArrayList takes duplicates, so an activity registered twice is held, and later
        // finished, twice.
        if (activities == null) {
            activities = new ArrayList();
        }
        activities.add(activity);
    }
    
    public final boolean isActive() {
    	return active;
    }
    
    public final void finishActivities() {
    	if (activities != null) {
	    	for (final Activity activity : (ArrayList<Activity>) activities) {
	    		activity.finish();
	    	}
    	}
    }
    
	public final void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	public final MapView getMapView() {
		return mapView;
	}

	/**
	 * Sets up a screen's map view: it becomes the map view that radar tiles redraw as they arrive.
	 */
	public final void configureMapView(MapView mapView) {
		setMapView(mapView);
	}

    public final void startMas(boolean trackLocation) {
        // The guard makes repeat calls do nothing while MAS runs, even when a later call passes
        // trackLocation true.
        if (!masRunning)
        {
            masRunning = true;
            TargetPhoneLocationManager.getInstance().enableServerMode();
            DeviceRegistration.getInstance().ensureGcmRegistered();
            // The partner is requested only for an unregistered device, using the saved zip code
            // and station id preferences.
            if (!DeviceRegistration.isRegistered()) {
                final String zipCode = AppPreferences.getStringPref("WDT_MAS_ZIPCODE");
                final String stationId = AppPreferences.getStringPref("MEDIA_STATION_ID");
                DeviceRegistration.getInstance().requestPartnerByLocation(zipCode, stationId);
            }

            // resumeMasIfRunning passes false, so a resumed MAS does not start a location sync.
            if (trackLocation) {
                TargetPhoneLocationManager.getInstance().beginLocationSync();
            }

            // The flag is saved so that resumeMasIfRunning can restart MAS when the application
            // starts again.
            AppPreferences.putBoolPref(true, "masRunning");
            AppPreferences.commitPrefs();
        }
    }

    public final boolean isMasRunning() {
        return masRunning;
    }

    public final void resumeMasIfRunning() {
    	// Reads the flag that startMas and stopMas write.
    	if (AppPreferences.getBoolPref("masRunning")) {
    		startMas(false);
    	}
    }

    public final void stopMas() {
        // No running guard here, so every call performs the full teardown.
        TargetPhoneLocationManager.getInstance().beginLocationSync();
        AlertTypeFilter.getInstance().refreshFilters();
        DeviceRegistration.getInstance().markRegisteredDevice(false);
        AppPreferences.removePref("WDT_MAS_REGISTERED");
        TargetPhoneLocationManager.getInstance().disableServerMode();
        // The running flag is cleared only after server mode is disabled.
        masRunning = false;
        AppPreferences.putBoolPref(false, "masRunning");
        AppPreferences.commitPrefs();
    }

    /**
     * Static, so at most one dialog is tracked; showProgress hides the old one before it shows a
     * new one.
     */
    private static ProgressDialog progressDialog;

    /**
     * Shows a progress dialog over the most recently registered activity until hideProgress.
     */
    public static void showProgress() {
        hideProgress();
        // Nothing is shown before onCreate or before any activity registers; the dialog goes over
        // the most recently registered activity.
        if (instance != null && instance.activities != null && !instance.activities.isEmpty()) {
            Activity activity = (Activity) instance.activities.get(instance.activities.size() - 1);
            progressDialog = ProgressDialog.show(activity, null, "Please wait...", true);
        }
    }

    public static void hideProgress() {
        // Does nothing when no dialog is showing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Returns the products of the config's "storeProducts" dictionary, or null when it has none.
     */
    public final ArrayList getStoreProducts() {
        HashMap products = AppConfig.getMap("storeProducts");
        // The values are copied into a new list in HashMap iteration order, not in the order the
        // config lists them.
        return products == null ? null : new ArrayList(products.values());
    }
}
