package com.valteno.android.weatherradio.alerts;

import android.view.View;

final class MapToggleClickListener implements View.OnClickListener {
    final WDTCurrentConditionsMapActivity activity;

    MapToggleClickListener(WDTCurrentConditionsMapActivity paramWDTCurrentConditionsMapActivity) {
        this.activity = paramWDTCurrentConditionsMapActivity;
    }

    /**
     * Shares its action with GroupClickListener and ChildClickListener.
     */
    public final void onClick(View paramView) {
        WDTCurrentConditionsMapActivity.toggleForecastDetails(this.activity);
    }
}
