/*
 * Click handler that starts the owning WDTFacebookActivity's Facebook login; the activity's
 * onCreate attaches it to the login button.
 */
package com.valteno.android.weatherradio.facebook;

import android.view.View;

final class FacebookLoginClickListener implements View.OnClickListener {
	final WDTFacebookActivity activity;
	
	FacebookLoginClickListener(WDTFacebookActivity activity) {
		this.activity = activity;
		
	}

	@Override
	public final void onClick(View view) {
		this.activity.startLogin();
	}
}
