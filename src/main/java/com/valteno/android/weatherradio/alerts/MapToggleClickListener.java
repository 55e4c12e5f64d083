/*
 * Routes each click to the activity's static toggleForecastDetails, the same call that
 * forecast-list group and child clicks make.
 */
package com.valteno.android.weatherradio.alerts;

import android.view.View;

final class MapToggleClickListener implements View.OnClickListener {
    final WDTCurrentConditionsMapActivity activity;

    MapToggleClickListener(WDTCurrentConditionsMapActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        WDTCurrentConditionsMapActivity.toggleForecastDetails(this.activity);
    }
}
