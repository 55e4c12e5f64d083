/*
 * Dialog button handler whose onClick does nothing; the stored activity is never used.
 */
package com.valteno.android.weatherradio.alerts;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final WDTForecastDetailActivity activity;

    NoOpDialogClickListener(WDTForecastDetailActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
