/*
 * Click handler for the provider screen's next control; it runs the same static startSearch that
 * the Enter key listener uses.
 */
package com.valteno.android.weatherradio.firstlaunch;

import android.view.View;

final class ProviderNextClickListener implements View.OnClickListener {
	
	final WDTFirstLaunchProviderActivity activity;
	
	ProviderNextClickListener(final WDTFirstLaunchProviderActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public final void onClick(View view) {
		
		WDTFirstLaunchProviderActivity.startSearch(activity);
	}
}
