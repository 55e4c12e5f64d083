package com.valteno.android.weatherradio.alerts;

import android.view.View;

final class MapRefreshClickListener implements View.OnClickListener {

    final WDTCurrentConditionsMapActivity activity;

    MapRefreshClickListener(WDTCurrentConditionsMapActivity paramWDTCurrentConditionsMapActivity) {
        this.activity = paramWDTCurrentConditionsMapActivity;
    }

    /**
     * Does the same as MapSecondaryClickListener.
     */
    public final void onClick(View paramView) {
        WDTCurrentConditionsMapActivity.togglePlayback(this.activity);
    }
}
