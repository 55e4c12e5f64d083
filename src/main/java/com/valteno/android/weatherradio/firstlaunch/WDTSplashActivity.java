package com.valteno.android.weatherradio.firstlaunch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.locationAndSearch.LocationTracker;
import com.valteno.android.common.locationAndSearch.TargetPhoneLocationManager;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.weatherradio.alerts.WDTCurrentConditionsMapActivity;
import com.valteno.android.weatherradio.core.WDTWeatherRadioApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

import unnamed.AlertsManager;
import unnamed.AppConfig;
import unnamed.AppIntents;
import unnamed.AppPreferences;
import unnamed.BuildExpiry;
import unnamed.LocationUtils;
import unnamed.MediaConfig;
import unnamed.NetworkErrors;

/**
 * Splash screen shown for splashDelay ms on each resume, after which the launch flow picks the
 * next screen.
 */
public class WDTSplashActivity extends Activity {

	/**
	 * Delay before continueLaunch runs, in milliseconds: 2000 is two seconds.
	 */
	private static long splashDelay		= 2000;				// ms

	/**
	 * Handle the task at the end of the splash 'activity'
	 */
	static void continueLaunch(Activity activity) {

		// If it's the first launch, go to the first-launch screens.
		boolean firstLaunch = !AppPreferences.getBoolPref("firstLaunchDone");
		boolean acceptsZipCode = AppConfig.getBoolean("acceptsZipCodeAtLaunch");
		
		// Only a first launch in an app that accepts a zip code at launch goes through the
		// first-launch screens; every other case opens the app directly.
		if ((!firstLaunch) || (!acceptsZipCode)) {
			launchApp(activity, false);
			return;
		}
		
		// Assumes the "launchItems" map is present; a missing or empty "startupTrials" list skips
		// the trial notice.
		ArrayList<String> trials = (ArrayList<String>)AppConfig.getMap(
						"launchItems").get(
							"startupTrials");
		Class<?> classToLaunch = 
				((trials == null) || (trials.size() == 0)) ? 
						WDTFirstLaunchProviderActivity.class :
							WDTTrialNotificationActivity.class;
		
		AppIntents.startActivityOfClass(
						activity,
							classToLaunch);
	}
	
	
	/**
	 * Opens the conditions map for the given location.
	 * 
	 * @param activity activity to launch from
	 * @param location location to show
	 * @param isCurrentLocation whether the location is the device's current location
	 */
	private static void openConditionsMap(Activity activity, WDTLocation location, boolean isCurrentLocation) {
		Intent intent = new Intent(activity, WDTCurrentConditionsMapActivity.class);
		intent.putExtra(AppIntents.qualify("location"), location);
		intent.putExtra(AppIntents.qualify("isCurrentLocation"), isCurrentLocation);
		
		String config = MediaConfig.getInstance().getViewClassName(WDTCurrentConditionsMapActivity.class);
		if (config != null) {
			intent.putExtra(AppIntents.qualify("config"), config);
		}
		
		activity.startActivity(intent);
	}
	
	
	/**
	 * Open the 'launch object', depending on the locations available:
	 * <p>
	 * 
	 * - location enabled and a current location: conditions map for current location
	 * <p>
	 * - location enabled and no current location: settings
	 * <p>
	 * - otherwise: conditions map for the first saved location, or settings
	 *   when there is none
	 * 
	 * @param activity activity to launch from
	 * @param configure whether to open the sidebar
	 */
	public static void launchApp(Activity activity, boolean configure) {
		
		// Set the first launch done pref so the splash screen is never shown again.
		boolean firstLaunch = !AppPreferences.getBoolPref("firstLaunchDone");
		// Written here as well, so a launch that bypasses the provider screens still never shows
		// the first-launch flow again.
		if (firstLaunch) {
			AppPreferences.putBoolPref(true, "firstLaunchDone");
		}
		
		// Default sidebar selection; the branches without a current location reset it to -1.
		AppPreferences.putIntPref(1, "sidebarSidebarSelection");
		
		WDTWeatherRadioApp.getApp().setSidebarOpen(configure);
		
		ArrayList<WDTLocation> locations = TargetPhoneLocationManager.getInstance().getLocations();
		
		if (LocationUtils.isLocationEnabled()) {
			
			// We have a current location
			if (LocationTracker.getInstance().getLastLocation() != null) {
				LocationTracker tracker = LocationTracker.getInstance();
				// Coordinates are narrowed to float because WDTLocation is given float values
				// here.
				float latitude = (float) tracker.getLastLocation().getLatitude();
				float longitude = (float) tracker.getLastLocation().getLongitude();
				WDTLocation currLoc = new WDTLocation();
				currLoc.setLocationName("Current Location");
				currLoc.setLatitude(latitude);
				currLoc.setLongitude(longitude);

				// If the current location tile could not be loaded, just
				// give user network error message.
				IOException currLocError = AlertsManager.getInstance()
					.getAlertError("currentLocationTile");

				// A stored error for the current-location tile replaces the map with a network
				// error message.
				if (currLocError == null) {
					openConditionsMap(activity, currLoc, true);
				} else {
					NetworkErrors.showNetworkError(
							activity,
								currLocError);
				}

			// Location enabled and no current location.
			} else {
				// Location is enabled but no fix exists yet, so settings opens instead of a map.
				AppIntents.openSettings(activity);
			}
				
		// Start up in map view for first location
		} else if ((locations != null) && (locations.size() > 0)) {
			// Without location services, the first saved location is the one shown.
			AppPreferences.putIntPref(-1, "sidebarSidebarSelection");
			openConditionsMap(activity, locations.get(0), false);
			
		// Start up in settings view with the sidebar open.
		} else {
			AppPreferences.putIntPref(-1, "sidebarSidebarSelection");
			WDTWeatherRadioApp.getApp().setSidebarOpen(true);
			
			try {
				String className = MediaConfig.getInstance().getDefaultLaunchView();
				// Only checks that the configured default view class exists; settings opens only
				// when it does, otherwise nothing is launched.
				Class.forName(className);
				
				AppIntents.openSettings(activity);
				
			} catch (ClassNotFoundException cnfe) {
				
				cnfe.printStackTrace();
			}
		}
		
		// Make sure the launch defaults are saved
		AppPreferences.commitPrefs();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // finish() does not return, so the layout and launch arguments below still run on an
        // expired build.
        if (BuildExpiry.isExpired()) {
        	finish();
        }
        
        setContentView(R.layout.activity_splash);
        
        // See if user gave arguments
        Uri data = getIntent().getData();
        // A URI query string, when present, selects the media station before anything else loads.
        if (data != null) {
            String launchExtra = data.getQuery();
            if (launchExtra != null) {
            	MediaConfig.switchStation(launchExtra);
            }
        }
	}


	@Override
	protected void onResume() {
		super.onResume();
		
        // A new Timer starts on every resume, so each return to this screen schedules another
        // continueLaunch.
        Timer timer = new Timer();
        SplashTimerTask task = new SplashTimerTask(this);
        timer.schedule(task, splashDelay);
	}
}
