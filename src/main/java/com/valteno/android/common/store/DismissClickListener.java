/*
 * Closes the trial expiry dialog on click, going through finishIfNotFinishing so a dialog already
 * finishing is not finished again.
 */
package com.valteno.android.common.store;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    final WDTTrialExpiryDialogActivity activity;

    DismissClickListener (WDTTrialExpiryDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick (View view) {
        activity.finishIfNotFinishing ();
    }
}
