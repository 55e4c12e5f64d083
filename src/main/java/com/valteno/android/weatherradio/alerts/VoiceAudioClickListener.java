/*
 * Handles a click that leads to buying voice audio. It unchecks the screen's play button, then
 * opens the store for the ".prod.voiceaudio" item.
 */
package com.valteno.android.weatherradio.alerts;

import android.view.View;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.gui.playButton.WDTAudioDetailsPlayButton;

final class VoiceAudioClickListener implements View.OnClickListener {
	final WDTLocationAlertsActivity activity;
	
	VoiceAudioClickListener(WDTLocationAlertsActivity activity) {
		this.activity = activity;
    }

	@Override
	public final void onClick(View view) {
        ((WDTAudioDetailsPlayButton)this.activity.findViewById(R.id.wdtPlayButton)).setChecked(false);
        StoreManager.openStore(this.activity, ".prod.voiceaudio");
    }
}
