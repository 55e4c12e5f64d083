package com.valteno.android.common.gui;

import android.view.View;

/**
 * Handles a click on the negative button of {@link WDTDialogActivity} .
 * 
 */
final class NegativeButtonListener implements View.OnClickListener {
    final WDTDialogActivity activity;

    /**
     * @param activity
     *            Instance of {@link WDTDialogActivity} to work on.
     */
    NegativeButtonListener(final WDTDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        // Does the same as the positive button: it closes the dialog and sets no result.
        this.activity.finish();
    }
}
