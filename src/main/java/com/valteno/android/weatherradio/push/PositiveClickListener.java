package com.valteno.android.weatherradio.push;

import android.content.Intent;
import android.view.View;

/**
 * Handles user clicks on the positive button from the push dialog
 *
 */
final class PositiveClickListener implements View.OnClickListener {

	final WDTPushDialogActivity activity;
	
	PositiveClickListener(WDTPushDialogActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(final View v) {
		// Positive action selected so show the alert for the push
		final Intent alertIntent = WDTGCMIntentService.buildAlertIntent(activity, activity.payload);
		
		// if you were not able to create an intent for WDTLocationAlerts or WDTMediaAlerts (usually a payload without alert information),
		// simply do nothing (AlertsManager.getInstance().refreshAll() is called for any push notification (through GCMIntentService))
		// and close out of this dialog
		if (alertIntent != null) {

			// The alert intent already has CLEAR_TOP; adding it again has no effect.
			alertIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(alertIntent);
			// The activity is not finished here; starting the alert activity pauses it, and
			// onPause finishes it.
			activity.dismissDialog(false);
		}
		else {
			activity.dismissDialog(true);
		}
	}
}
