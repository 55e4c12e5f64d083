/*
 * Dialog button handler that opens the system location-source settings from the stored activity;
 * the dialog and button arguments are ignored, so every button wired to it does the same.
 */
package com.valteno.android.weatherradio.firstlaunch;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class LocationSettingsDialogListener implements DialogInterface.OnClickListener {
	
	final WDTFirstLaunchQuerySponsorActivity activity;
	
	LocationSettingsDialogListener(final WDTFirstLaunchQuerySponsorActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		
		Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivity(i);
	}
}
