/*
 * First-launch step asking whether to adjust settings now or later. Both buttons open the settings
 * screen; "later" marks the sidebar as open first, "now" marks it closed. The layout binds the two
 * handlers by name, and onCreate only sets the title and registers the activity with the
 * application.
 */
package com.valteno.android.weatherradio.firstlaunch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.weatherradio.core.WDTWeatherRadioApp;

import unnamed.AppIntents;

public class WDTFirstLaunchQuerySettingsActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.go.abclocal.kgo.android.weather.R.layout.activity_firstlaunch_querysettings);
		TextView titleBarText = (TextView) findViewById(com.go.abclocal.kgo.android.weather.R.id.sidebarContentTitle);
		titleBarText.setText("Setup");
		WDTBaseApplication.getInstance().registerActivity(this);
	}
	
	public void onLaterClicked(View view) {
		WDTWeatherRadioApp.getApp().setSidebarOpen(true);
		AppIntents.openSettings(this);
	}
	
	public void onNowClicked(View view) {
		WDTWeatherRadioApp.getApp().setSidebarOpen(false);
		AppIntents.openSettings(this);
	}
}
