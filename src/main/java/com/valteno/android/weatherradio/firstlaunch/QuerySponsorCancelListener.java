/*
 * Dialog button handler that finishes the sponsor query activity whichever button was pressed,
 * closing that screen.
 */
package com.valteno.android.weatherradio.firstlaunch;

import android.content.DialogInterface;

final class QuerySponsorCancelListener implements DialogInterface.OnClickListener {
	
	final WDTFirstLaunchQuerySponsorActivity activity;
	
	
	QuerySponsorCancelListener(final WDTFirstLaunchQuerySponsorActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		// Just quit
		activity.finish();
	}
}
