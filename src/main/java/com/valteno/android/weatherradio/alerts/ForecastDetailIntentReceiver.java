package com.valteno.android.weatherradio.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ForecastDetailIntentReceiver extends BroadcastReceiver {
    final WDTForecastDetailActivity activity;

    ForecastDetailIntentReceiver(WDTForecastDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * All broadcasts are handed to the activity, whatever their action.
     */
    public final void onReceive(Context context, Intent intent) {
        WDTForecastDetailActivity.handleBufferingUpdate(this.activity, intent);
    }
}
