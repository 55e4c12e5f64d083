/*
 * Sends a click on a play control to the static play handler of the forecast detail activity.
 */
package com.valteno.android.weatherradio.alerts;

import android.view.View;

import com.valteno.android.weatherradio.gui.playButton.WDTAudioDetailsPlayButton;

final class ForecastPlayClickListener implements View.OnClickListener {
	final WDTForecastDetailActivity activity;
	
	ForecastPlayClickListener(WDTForecastDetailActivity activity) {
		this.activity = activity;
    }

	@Override
	final public void onClick(View view) {
		// The clicked view's grandparent is cast to WDTAudioDetailsPlayButton, so the listener
		// only works on a view nested exactly two levels inside that button.
		WDTForecastDetailActivity.onPlayButtonClicked(this.activity, (WDTAudioDetailsPlayButton) view.getParent().getParent());
    }
}
