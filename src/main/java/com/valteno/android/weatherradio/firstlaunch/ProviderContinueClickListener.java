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
		String name = AppPreferences.getStringPref("MEDIA_STATION_ID");
		String defaultName = AppConfig.getString("defaultStationId");
		String defaultZip = AppConfig.getString("defaultStationZip");
		
		// Use default station id on skip
		if (name == null) {
			activity.lastSearch = defaultZip;
			name = defaultName;
			AppPreferences.putStringPref(name, "MEDIA_STATION_ID");
		}
		
		// Use the default zip for the default station id
		if (name.equals(defaultName)) {
			activity.lastSearch = defaultZip;
		}
		
		AppPreferences.putStringPref(activity.lastSearch, "WDT_MAS_ZIPCODE");
		AppPreferences.putStringPref(name, "MEDIA_STATION_ID");
		// Marks the first launch as done so the first-launch screens are not shown again.
		AppPreferences.putBoolPref(true, "firstLaunchDone");
		
		// Make sure we save the changes
		AppPreferences.commitPrefs();
		
		// Launch the app with the sidebar open.
		WDTSplashActivity.launchApp(activity, true);
	}
}
