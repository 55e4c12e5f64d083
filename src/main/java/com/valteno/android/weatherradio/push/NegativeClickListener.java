package com.valteno.android.weatherradio.push;

import android.view.View;

/**
 * Handles user clicks on the negative button from the push dialog
 * 
 */
final class NegativeClickListener implements View.OnClickListener {

	final WDTPushDialogActivity activity;
	
	NegativeClickListener(final WDTPushDialogActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(final View v) {
		// Negative action selected so close the dialog
		activity.dismissDialog(true);
	}
}
