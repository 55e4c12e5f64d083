/*
 * Opens the store activity when the dialog's Store button is clicked. CLEAR_TOP removes any
 * activities above an existing store activity, and the dialog's own onPause then finishes the
 * dialog.
 */
package com.valteno.android.common.store;

import android.content.Intent;
import android.view.View;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.weatherradio.store.WDTStoreActivity;

final class OpenStoreClickListener implements View.OnClickListener {

    final WDTTrialExpiryDialogActivity activity;

    OpenStoreClickListener (WDTTrialExpiryDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick (View view) {
        Intent intent = new Intent (WDTBaseApplication.getInstance(), WDTStoreActivity.class);
        intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
