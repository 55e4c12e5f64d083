/*
 * Tells the GCM library's broadcast receiver which intent service to start, naming the service by
 * its fully qualified class name as a plain string.
 */
package com.valteno.android.weatherradio.push;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

// Routes received GCM intents to WDTGCMIntentService.
public class WDTGCMBroadcastReceiver extends GCMBroadcastReceiver {

	@Override
	protected final String getGCMIntentServiceClassName(Context context) {
		return "com.valteno.android.weatherradio.push.WDTGCMIntentService";
	}
}
