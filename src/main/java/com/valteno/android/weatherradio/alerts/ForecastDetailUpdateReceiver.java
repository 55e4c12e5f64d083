package com.valteno.android.weatherradio.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ForecastDetailUpdateReceiver extends BroadcastReceiver {
    final WDTForecastDetailActivity activity;

    ForecastDetailUpdateReceiver(WDTForecastDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Hands every broadcast to the activity, whatever its action.
     */
    public final void onReceive(Context context, Intent intent) {
        WDTForecastDetailActivity.handleProgressUpdate(this.activity, intent);
    }
}
