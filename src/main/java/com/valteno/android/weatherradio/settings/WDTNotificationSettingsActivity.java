/*
 * Shows push notification status. It fills in the app name, picks one of three bottom messages and
 * an on or off image, and keeps an application state connection bound between onStart and onStop.
 */
package com.valteno.android.weatherradio.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.ApplicationStateConnection;
import com.valteno.android.common.store.StoreManager;

import unnamed.AppConfig;
import unnamed.AppPreferences;
import unnamed.ResourceUtils;

public class WDTNotificationSettingsActivity extends Activity {
	private ApplicationStateConnection appStateConnection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_notifications);
		((TextView) findViewById(R.id.sidebarContentTitle)).setText(R.string.settingsNotificationsTitle);
		String appDisplayName = AppConfig.getString("appDisplayName");
		((TextView) findViewById(R.id.textViewTop)).setText(String.format(ResourceUtils.getString2(R.string.notificationSettingsTop), appDisplayName));
		String gcmRegId = AppPreferences.getStringPref("gcmRegId");
		boolean storeAlertsEnabled = StoreManager.getInstance().isAlertsEnabled();
		String stringName;
		// A missing registration id takes precedence over the store check, so the error text shows
		// even when alerts are purchased. The image below depends only on the registration id.
		if (gcmRegId == null) {
			stringName = "notificationSettingsDisabledError";
		} else if (!storeAlertsEnabled) {
			stringName = "notificationSettingsDisabledBuy";
		} else {
			stringName = "notificationSettingsEnabled";
		}
		((TextView) findViewById(R.id.textViewBottom)).setText((String) ResourceUtils.getResource(stringName, "string"));
		((ImageView) findViewById(R.id.imageView1)).setImageResource(gcmRegId != null ? R.drawable.notifications_on : R.drawable.notifications_off);
		// Bound in onStart and unbound in onStop, so it must exist before the first onStart.
		this.appStateConnection = new ApplicationStateConnection();
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.appStateConnection.bind(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.appStateConnection.unbind(this);
	}
}
