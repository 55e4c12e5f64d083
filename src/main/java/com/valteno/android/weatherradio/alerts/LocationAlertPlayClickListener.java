/*
 * Sends a click on a play control to the static play handler of the location alert detail
 * activity.
 */
package com.valteno.android.weatherradio.alerts;

import android.view.View;

import com.valteno.android.weatherradio.gui.playButton.WDTAudioDetailsPlayButton;

final class LocationAlertPlayClickListener implements View.OnClickListener {
	final WDTLocationAlertDetailActivity activity;
	
	LocationAlertPlayClickListener(WDTLocationAlertDetailActivity activity) {
		this.activity = activity;
    }

	@Override
	final public void onClick(View view) {
		// The cast requires the clicked view to sit exactly two levels inside a
		// WDTAudioDetailsPlayButton.
		WDTLocationAlertDetailActivity.onPlayButtonClicked(this.activity, (WDTAudioDetailsPlayButton) view.getParent().getParent());
    }
}
