/*
 * Negative-button handler for the rate-limit login prompt: it only dismisses the dialog and leaves
 * the login state untouched.
 */
package com.valteno.android.weatherradio.twitter;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final WDTTwitterActivity activity;

    CancelDialogListener(WDTTwitterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
