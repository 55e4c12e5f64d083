/*
 * OK button of the delete confirmation dialog: it removes the location at the stored position from
 * the location manager, then closes the dialog.
 */
package com.valteno.android.weatherradio.settings;

import android.content.DialogInterface;

import com.valteno.android.common.locationAndSearch.TargetPhoneLocationManager;
import com.valteno.android.common.locationAndSearch.WDTLocation;

final class LocationDeleteListener implements DialogInterface.OnClickListener {
	final WDTLocationSettingsActivity activity;
	/**
	 * Index into the activity's locations list, captured when the dialog was built. The list is
	 * read at click time.
	 */
	private final int position;

	LocationDeleteListener(WDTLocationSettingsActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		TargetPhoneLocationManager.getInstance().removeLocation((WDTLocation) activity.locations.get(position));
		dialog.dismiss();
	}
}
