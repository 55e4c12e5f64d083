package com.valteno.android.common.gui;

import android.view.View;

/**
 * Handles a click on the positive button of {@link WDTDialogActivity}.
 * 
 */
final class PositiveButtonListener implements View.OnClickListener {
    final WDTDialogActivity activity;

    /**
     * @param activity
     *            Instance of {@link WDTDialogActivity} to work on.
     */
    PositiveButtonListener(final WDTDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // Closes the dialog without setting a result, so a caller waiting for one gets
        // RESULT_CANCELED.
        this.activity.finish();
    }
}
