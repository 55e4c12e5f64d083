/*
 * A dialog button listener bound to a location alert detail activity. Its onClick ignores both the
 * dialog and the index of the pressed button.
 */
package com.valteno.android.weatherradio.alerts;

import android.content.DialogInterface;

final class LocationAlertDialogListener implements DialogInterface.OnClickListener {
	final WDTLocationAlertDetailActivity activity;
	
	LocationAlertDialogListener(WDTLocationAlertDetailActivity activity) {
		this.activity = activity;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
    }
}
