/*
 * Key listener on the provider screen that starts a search through the activity's static
 * startSearch when Enter is pressed.
 */
package com.valteno.android.weatherradio.firstlaunch;

import android.view.KeyEvent;
import android.view.View;

final class ProviderEnterKeyListener implements View.OnKeyListener {
	
	final WDTFirstLaunchProviderActivity activity;
	
	ProviderEnterKeyListener(final WDTFirstLaunchProviderActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		
		// Acting only on key-down keeps one Enter press from searching twice; true consumes it,
		// while other keys return false and keep default handling.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
				(keyCode == KeyEvent.KEYCODE_ENTER)) {
			
			WDTFirstLaunchProviderActivity.startSearch(activity);
			return true;
		}
		
		return false;
	}
}
