/*
 * Routes each click to the activity's static togglePlayback, the same call MapRefreshClickListener
 * makes.
 */
package com.valteno.android.weatherradio.alerts;

import android.view.View;

final class MapSecondaryClickListener implements View.OnClickListener {
    final WDTCurrentConditionsMapActivity activity;

    MapSecondaryClickListener(WDTCurrentConditionsMapActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        WDTCurrentConditionsMapActivity.togglePlayback(this.activity);
    }
}
