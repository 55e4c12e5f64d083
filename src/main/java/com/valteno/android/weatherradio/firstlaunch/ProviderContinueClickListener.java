package com.valteno.android.weatherradio.firstlaunch;

import android.view.View;

import unnamed.AppConfig;
import unnamed.AppPreferences;

final class ProviderContinueClickListener implements View.OnClickListener {
	
	final WDTFirstLaunchProviderActivity activity;
	
	ProviderContinueClickListener(final WDTFirstLaunchProviderActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public final void onClick(View view) {
		
		// A null station id means the user skipped choosing a provider.
		String stationId = AppPreferences.getStringPref("MEDIA_STATION_ID");
		String defaultStationId = AppConfig.getString("defaultStationId");
		String defaultZip = AppConfig.getString("defaultStationZip");
		
		// Use default station id on skip
		if (stationId == null) {
			activity.lastSearch = defaultZip;
			stationId = defaultStationId;
			AppPreferences.putStringPref(stationId, "MEDIA_STATION_ID");
		}
		
		// Use the default zip for the default station id
		if (stationId.equals(defaultStationId)) {
			activity.lastSearch = defaultZip;
		}
		
		AppPreferences.putStringPref(activity.lastSearch, "WDT_MAS_ZIPCODE");
		AppPreferences.putStringPref(stationId, "MEDIA_STATION_ID");
		// Marks the first launch as done so the first-launch screens are not shown again.
		AppPreferences.putBoolPref(true, "firstLaunchDone");
		
		// Make sure we save the changes
		AppPreferences.commitPrefs();
		
		// Launch the app with the sidebar open.
		WDTSplashActivity.launchApp(activity, true);
	}
}
