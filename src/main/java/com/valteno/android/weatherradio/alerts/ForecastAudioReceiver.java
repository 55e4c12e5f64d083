/*
 * Connects the forecast detail activity it was built with to two app-local broadcasts whose action
 * names both start with the package name. A feed-loaded broadcast refreshes the activity's alert
 * text and play button. A forecast-audio broadcast stores the speech source for the activity's
 * location in the activity's audioUrl field. If the play button is in PROCESSING at that moment,
 * it also hands that source to the playback service. register and unregister both act on the
 * LocalBroadcastManager of the given context, so they should be given contexts that resolve to the
 * same manager.
 */
package com.valteno.android.weatherradio.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.core.WDTWeatherRadioApp;
import com.valteno.android.weatherradio.gui.playButton.PlayState;

import unnamed.ForecastManager;

final class ForecastAudioReceiver extends BroadcastReceiver {
	final WDTForecastDetailActivity activity;

    public ForecastAudioReceiver(WDTForecastDetailActivity activity) {
        this.activity = activity;
    }

    public final void register(Context context) {
        String pkg = WDTWeatherRadioApp.getApp().getPackageName();
        // Action names are rebuilt from the package name on each call, and onReceive builds them
        // the same way, so the two must stay in step.
        IntentFilter filter = new IntentFilter(pkg + ".feedLoaded");
        filter.addAction(pkg + ".forecastAudio");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public final void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String pkg = WDTWeatherRadioApp.getApp().getPackageName();
        if (action.equals(pkg + ".feedLoaded")) {
            activity.updateAlertText();
            activity.updatePlayButton();
            return;
        }
        if (action.equals(pkg + ".forecastAudio")) {
            // The source is stored even when nothing is waiting for it, so a later play click can
            // use it.
            activity.audioUrl = ForecastManager.getInstance().getSpeechText(activity.location, false);
            // The source is loaded only when the button is already in PROCESSING. Otherwise the
            // stored URL just waits.
            if (activity.playButton.getPlayState() == PlayState.PROCESSING) {
                WDTAlertPlaybackService.loadSource(activity.audioUrl);
            }
        }
    }
}
