/*
 * Handles the dismiss button inside the overlay settings dialog. It unchecks the info toggle that
 * opened the dialog, then closes the dialog under the same id 7 that the activity created it with.
 */
package com.valteno.android.weatherradio.map;

import android.view.View;
import android.widget.ToggleButton;

import com.go.abclocal.kgo.android.weather.R;

final class DismissClickListener implements View.OnClickListener {
    final WDTMapActivity activity;
    
    DismissClickListener(final WDTMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ((ToggleButton) this.activity.findViewById(R.id.infoButton)).setChecked(false);
        activity.dismissDialog(7);
    }
}
