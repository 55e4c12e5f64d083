package com.valteno.android.weatherradio.media.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.valteno.android.common.application.WDTBaseApplication;

import unnamed.AppPreferences;

/**
 * Reloads the station alerts screen when AlertsManager reports new alerts for the station.
 */
final class MediaAlertsReceiver extends BroadcastReceiver {
	final WDTMediaAlertsActivity activity;

	MediaAlertsReceiver(WDTMediaAlertsActivity activity) {
		this.activity = activity;
	}

	public final void register(Context context) {
		final String packageName = WDTBaseApplication.getInstance().getPackageName();
		// A local broadcast with the action prefixed by the package name. It is registered in
		// onStart and unregistered in onStop.
		LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(packageName + ".locationAlertsChanged"));
	}

	public final void unregister(Context context) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// The extra names the key whose alerts changed; the station's alerts are kept under its id.
		if (AppPreferences.getStationId().equals(intent.getStringExtra("data"))) {
			activity.reloadMessages();
		}
	}
}
