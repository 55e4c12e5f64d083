/*
 * Any click on its view calls the activity's static togglePlayback; the clicked view itself is not
 * read.
 */
package com.valteno.android.weatherradio.alerts;

import android.view.View;

final class MapRefreshClickListener implements View.OnClickListener {

    final WDTCurrentConditionsMapActivity activity;

    MapRefreshClickListener(WDTCurrentConditionsMapActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        WDTCurrentConditionsMapActivity.togglePlayback(this.activity);
    }
}
