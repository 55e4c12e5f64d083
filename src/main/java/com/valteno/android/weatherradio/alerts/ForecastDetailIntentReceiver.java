package com.valteno.android.weatherradio.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ForecastDetailIntentReceiver extends BroadcastReceiver {
    final WDTForecastDetailActivity activity;

    ForecastDetailIntentReceiver(WDTForecastDetailActivity paramWDTForecastDetailActivity) {
        this.activity = paramWDTForecastDetailActivity;
    }

    /**
     * All broadcasts are handed to the activity, whatever their action.
     */
    public final void onReceive(Context paramContext, Intent paramIntent) {
        WDTForecastDetailActivity.handleBufferingUpdate(this.activity, paramIntent);
    }
}
