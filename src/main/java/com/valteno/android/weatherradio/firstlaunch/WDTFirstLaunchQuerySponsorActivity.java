/*
 * First-launch step asking whether the user has a sponsor. On creation it checks the GPS and
 * network location providers and, if either is off, shows a dialog whose Yes and No buttons use
 * LocationSettingsDialogListener and QuerySponsorCancelListener. The two description texts from
 * the layout act as format templates filled with the configured app display name. Both answers
 * open WDTFirstLaunchProviderActivity, with Yes adding the "sponsorMode" extra so the next screen
 * searches by sponsor code instead of zip code.
 */
package com.valteno.android.weatherradio.firstlaunch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;

import unnamed.AppConfig;

public class WDTFirstLaunchQuerySponsorActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstlaunch_querysponsor);

		// check for location services if they are off ask the user if they want to go to settings
		LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// The dialog appears when either provider is off, not only when both are.
		if (!gpsEnabled || !networkEnabled) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Location Manager");
			builder.setMessage("GPS and network access is required for this feature to work, would you like to change settings now ?");
			builder.setPositiveButton("Yes", new LocationSettingsDialogListener(this));
			builder.setNegativeButton("No", new QuerySponsorCancelListener(this));
			builder.create().show();
		}

		String appName = AppConfig.getString("appDisplayName");

		TextView desc1 = (TextView) findViewById(R.id.querySponsorDesc1);
		// A layout text "Welcome to %s" with app name "Radio" reads "Welcome to Radio".
		desc1.setText(String.format(desc1.getText().toString(), appName));

		TextView desc2 = (TextView) findViewById(R.id.querySponsorDesc2);
		desc2.setText(String.format(desc2.getText().toString(), appName));
		
		TextView titleBarText = (TextView) findViewById(R.id.sidebarContentTitle);
		titleBarText.setText("Setup");
		WDTBaseApplication.getInstance().registerActivity(this);
	}

	public void onSponsorNoClicked(View view) {
		Intent intent = new Intent(this, WDTFirstLaunchProviderActivity.class);
		startActivity(intent);
	}

	public void onSponsorYesClicked(View view) {
		Intent intent = new Intent(this, WDTFirstLaunchProviderActivity.class);
		intent.putExtra("sponsorMode", true);
		startActivity(intent);
	}
}
