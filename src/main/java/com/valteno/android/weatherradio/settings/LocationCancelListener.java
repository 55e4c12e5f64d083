/*
 * Cancel button of the delete confirmation dialog: it only closes the dialog and leaves the
 * locations untouched.
 */
package com.valteno.android.weatherradio.settings;

import android.content.DialogInterface;

final class LocationCancelListener implements DialogInterface.OnClickListener {
	final WDTLocationSettingsActivity activity;
	
	LocationCancelListener(WDTLocationSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
