/*
 * Passes seek-bar broadcasts received by the playback service to its static seekTo, which reads
 * the target position from the "seekpos" extra.
 */
package com.valteno.android.weatherradio.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SeekReceiver extends BroadcastReceiver {
	final WDTAlertPlaybackService service;
	
	SeekReceiver(WDTAlertPlaybackService service) {
		this.service = service;
	}
	
	@Override
	final public void onReceive(Context context, Intent intent) {
		WDTAlertPlaybackService.seekTo(intent);
	}
}
