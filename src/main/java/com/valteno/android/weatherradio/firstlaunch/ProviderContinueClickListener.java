package com.valteno.android.weatherradio.firstlaunch;

import android.view.View;

import unnamed.AppDetails;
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
		String defaultName = AppDetails.getString("defaultStationId");
		String defaultZip = AppDetails.getString("defaultStationZip");
		
		// Use default station id on skip
		if (name == null) {
			activity.zipCode = defaultZip;
			name = defaultName;
			AppPreferences.putStringPref(name, "MEDIA_STATION_ID");
		}
		
		// Use the default zip for the default station id
		if (name.equals(defaultName)) {
			activity.zipCode = defaultZip;
		}
		
		AppPreferences.putStringPref(activity.zipCode, "WDT_MAS_ZIPCODE");
		AppPreferences.putStringPref(name, "MEDIA_STATION_ID");
		// Marks the first launch as done so the first-launch screens are not shown again.
		AppPreferences.putBoolPref(true, "firstLaunchDone");
		
		// Make sure we save the changes
		AppPreferences.commitPrefs();
		
		// Launch the app with the sidebar open.
		WDTSplashActivity.launchApp(activity, true);
	}
}
