/*
 * Click handler that sends any click on its view to the partner activity's static submitCode,
 * passing the activity it was built with.
 */
package com.valteno.android.weatherradio.firstlaunch;

import android.view.View;

final class PartnerContentClickListener implements View.OnClickListener {
	
	final WDTPartnerContentActivity activity;
	
	PartnerContentClickListener(final WDTPartnerContentActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public final void onClick(View v) {
		
		WDTPartnerContentActivity.submitCode(activity);
	}
}
