/*
 * Passes every broadcast it receives to WDTLocationService.handleAlarm, which starts a poll when
 * the intent carries a reply intent.
 */
package com.valteno.android.weatherradio.service.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WDTAlarmManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WDTLocationService.handleAlarm(context, intent);
    }
}
