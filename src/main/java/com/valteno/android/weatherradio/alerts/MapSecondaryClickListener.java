package com.valteno.android.weatherradio.alerts;

import android.view.View;

final class MapSecondaryClickListener implements View.OnClickListener {
    final WDTCurrentConditionsMapActivity activity;

    MapSecondaryClickListener(WDTCurrentConditionsMapActivity paramWDTCurrentConditionsMapActivity) {
        this.activity = paramWDTCurrentConditionsMapActivity;
    }

    /**
     * Does the same as MapRefreshClickListener.
     */
    public final void onClick(View paramView) {
        WDTCurrentConditionsMapActivity.togglePlayback(this.activity);
    }
}
