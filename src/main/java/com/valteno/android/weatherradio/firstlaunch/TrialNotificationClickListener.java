/*
 * Click handler for the trial notice's Next button; it opens the sponsor query activity with an
 * explicit intent started from the trial activity.
 */
package com.valteno.android.weatherradio.firstlaunch;

import android.content.Intent;
import android.view.View;

final class TrialNotificationClickListener implements View.OnClickListener {
	
	final WDTTrialNotificationActivity activity;
	
	TrialNotificationClickListener(final WDTTrialNotificationActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public final void onClick(View view) {
		
		Intent intent = new Intent(
				activity,
					WDTFirstLaunchQuerySponsorActivity.class);
		
		activity.startActivity(intent);
	}
}
