/*
 * Listens for two local broadcasts, with action names built from the app's package name, and
 * drives the map activity's progress dialog from the integer status in their "data" extra. A
 * status of 3 shows a pending dialog, and the statuses that end each flow dismiss it and open the
 * location settings screen. Any other status, including the default 0 when the extra is missing,
 * is ignored. The map activity registers the receiver in onStart and unregisters it in onStop, so
 * broadcasts are handled only between those calls.
 */
package com.valteno.android.weatherradio.locations;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.weatherradio.settings.WDTLocationSettingsActivity;

import unnamed.AppIntents;

final class LocationStatusReceiver extends BroadcastReceiver {
	final WDTLocationMapActivity activity;
	
	public LocationStatusReceiver(WDTLocationMapActivity activity_) {
		activity = activity_;		
	}

	@Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String ourPackageName = WDTBaseApplication.getInstance().getPackageName();
        
        // The action names are compared against the package-name prefix, the same strings that
        // register adds to the filter.
        if (action.equals(ourPackageName + ".addLocationStatus")) {
        	int status = intent.getIntExtra("data", 0); 
        	switch (status) {
				case 3:
					String message = activity.getString(R.string.addLocationPending);
					// This dialog is not cancellable, so it stays up until a later broadcast
					// dismisses it.
					activity.progressDialog = ProgressDialog.show(activity, "", message, true);
					break;
					
				case 4:
					// This relies on an earlier status 3 broadcast having created the dialog.
					activity.progressDialog.dismiss();
					openSettings();
					break;
			} // end switch
		} else if (action.equals(ourPackageName + ".setLocationNameStatus")) {
        	int status = intent.getIntExtra("data", 0); 
        	switch (status) {
				case 3:
					// The check keeps a second status 3 from stacking another dialog over the
					// first.
					if (activity.progressDialog == null) {
						String message = activity.getString(R.string.setLocationNamePending);
						activity.progressDialog = ProgressDialog.show(activity, "", message, true);
					}
					break;
					
				case 2:
				case 4:
					// Statuses 2 and 4 both end this flow, and the null check covers the case
					// where no pending dialog was shown first.
					if (activity.progressDialog != null) {
						activity.progressDialog.dismiss();
					}
					openSettings();
					break;
			} // end switch
		}
	}
	
	/**
	 * Opens the settings screen with CLEAR_TOP, so an existing settings activity in the task is
	 * brought back and the activities above it are closed. The settings config the map activity
	 * received is forwarded under a different qualified key, "config".
	 */
	private void openSettings() {
		// Pass any config on to the settings screen
		Context context = activity;
		Intent i = new Intent(context, WDTLocationSettingsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String config = activity.getIntent().getStringExtra(AppIntents.qualify("locationSettingsConfig"));
        if (config != null) {
        	i.putExtra(AppIntents.qualify("config"), config);
        }
        context.startActivity(i);		
	}
	
	public final void register(Context context) {
		String packageName = WDTBaseApplication.getInstance().getPackageName();
        IntentFilter locationStatusFilter = new IntentFilter(packageName + ".addLocationStatus");
        locationStatusFilter.addAction(packageName + ".setLocationNameStatus");
        // It registers with LocalBroadcastManager, so only broadcasts sent inside this app reach
        // it.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, locationStatusFilter);
	}
	
	public final void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
	}

}
