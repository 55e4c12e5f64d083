/*
 * Finds the WDTAudioListPlayButton two parents above the clicked view and passes it to the
 * activity's static togglePlayback.
 */
package com.valteno.android.weatherradio.alerts;

import android.view.View;

import com.valteno.android.weatherradio.gui.playButton.WDTAudioListPlayButton;

final class PlayButtonClickListener implements View.OnClickListener {
    final WDTLocationAlertsActivity activity;

    PlayButtonClickListener(WDTLocationAlertsActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        WDTLocationAlertsActivity activity = this.activity;
        // The clicked view must sit exactly two levels inside the button; any other layout throws
        // ClassCastException.
        WDTAudioListPlayButton btn = (WDTAudioListPlayButton) view.getParent().getParent();
        WDTLocationAlertsActivity.togglePlayback(activity, btn);
    }
}
