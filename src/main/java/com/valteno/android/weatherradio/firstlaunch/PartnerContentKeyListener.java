/*
 * Key listener that submits the partner code through the activity's static submitCode when Enter
 * is pressed.
 */
package com.valteno.android.weatherradio.firstlaunch;

import android.view.KeyEvent;
import android.view.View;

final class PartnerContentKeyListener implements View.OnKeyListener {
	
	final WDTPartnerContentActivity activity;
	
	PartnerContentKeyListener(final WDTPartnerContentActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		
		// Only Enter's key-down submits and consumes the event, so one press submits once; other
		// keys return false and keep their default handling.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
				(keyCode == KeyEvent.KEYCODE_ENTER)) {
			
			WDTPartnerContentActivity.submitCode(activity);
			return true;
		}
		
		return false;
	}
}
