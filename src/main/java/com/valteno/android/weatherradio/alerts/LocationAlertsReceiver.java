/*
 * Keeps WDTLocationAlertsActivity in step with app-local broadcasts; register adds it to
 * LocalBroadcastManager and unregister removes it. onReceive picks one branch per action. A
 * current-location tap, or an alerts change for this screen's alertKey, re-fetches the alerts and
 * refreshes the list. New forecast audio updates the link and message label, and a feed load
 * refreshes the icon. Buffer and progress events from WDTAlertPlaybackService drive the play
 * button and the seek bar.
 */
package com.valteno.android.weatherradio.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.locationAndSearch.LocationTracker;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.gui.playButton.PlayState;

import java.util.HashMap;

import unnamed.AlertsManager;
import unnamed.ForecastManager;
import unnamed.ResourceUtils;
import unnamed.UiUtils;

final class LocationAlertsReceiver extends BroadcastReceiver {
    final WDTLocationAlertsActivity activity;

    public LocationAlertsReceiver(WDTLocationAlertsActivity activity) {
        super();
        this.activity = activity;
    }

    public final void register(Context context) {
        // Action names take the application's package name rather than the passed context's, and
        // onReceive builds the same prefix to match them.
        String pkg = WDTBaseApplication.getInstance().getPackageName();
        IntentFilter filter = new IntentFilter(pkg + ".currentLocationTile");
        filter.addAction(pkg + ".locationAlertsChanged");
        filter.addAction(pkg + ".forecastAudio");
        filter.addAction(pkg + ".feedLoaded");
        filter.addAction(WDTAlertPlaybackService.BUFFER_ACTION);
        filter.addAction(WDTAlertPlaybackService.SEEK_PROGRESS_ACTION);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public final void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final String packageName = WDTBaseApplication.getInstance().getPackageName();

            // Update the alert view to reflect the new current location
            if (action.equals(packageName + ".currentLocationTile")) {
                LocationTracker locationTracker = LocationTracker.getInstance();
                Location lastLocation = locationTracker.getLastLocation();
                // The new location takes the tracked coordinates but keeps the previous location
                // name.
                WDTLocation newLocation = new WDTLocation();
                newLocation.setLatitude((float) lastLocation.getLatitude());
                newLocation.setLongitude((float) lastLocation.getLongitude());
                newLocation.setLocationName(this.activity.location.getLocationName());
                this.activity.location = newLocation;
                // fetchAlerts is keyed only by alertKey, so the coordinates just set do not change
                // which alerts load.
                this.activity.alerts = WDTLocationAlertsActivity.fetchAlerts(this.activity.alertKey);
                this.activity.refreshList();

            // Alerts have been updated
            } else if (action.equals(packageName + ".locationAlertsChanged")) {
                // The changed tile arrives in the data extra. Only a match with alertKey reloads
                // the alerts and the error state, and a missing extra never matches.
                String tileName = intent.getStringExtra("data");
                if (this.activity.alertKey.equals(tileName)) {
                    AlertsManager alertsManager = AlertsManager.getInstance();
                    this.activity.alerts = WDTLocationAlertsActivity.fetchAlerts(this.activity.alertKey);
                    this.activity.alertError = alertsManager.getAlertError(this.activity.alertKey);
                    this.activity.refreshList();
                }

            // Forecast audio has been updated
            } else if (action.equals(packageName + ".forecastAudio")) {
                this.activity.currentAudioLink = ForecastManager.getInstance().getSpeechText(this.activity.location, false);
                // A null link leaves the play button and the label unchanged until a later
                // broadcast brings one.
                if (this.activity.currentAudioLink != null) {
                    // Load the new source if the play button is still waiting for audio
                    if ((this.activity.playingButton != null) && (this.activity.playingButton.getPlayState() == PlayState.PROCESSING)) {
                        WDTAlertPlaybackService.loadSource(this.activity.currentAudioLink);
                    }
                    // Update the message label
                    String forecastText = ResourceUtils.getStringByName("forecast");
                    this.activity.mainAlertMessageView.setText(forecastText);
                    UiUtils.fitTextToView(forecastText, this.activity.mainAlertMessageView);
                }

            // Weather feed has been updated
            } else if (action.equals(packageName + ".feedLoaded")) {
                HashMap forecast = ForecastManager.getInstance().getForecast(this.activity.location);
                if (forecast != null) {
                    // A shallow copy is kept, so later puts or removes on the manager's map do not
                    // change currentConditions before updateIcon reads it.
                    this.activity.currentConditions = (HashMap) forecast.clone();
                    this.activity.updateIcon();
                }

            // Audio playback buffering events
            } else if (action.equals(WDTAlertPlaybackService.BUFFER_ACTION)) {
                // A missing data extra counts as 1, which marks the button as processing.
                int eventType = 1; // default event type
                if (intent != null) {
                    eventType = intent.getIntExtra("data", 1);
                }

                // Codes: 0 resumes the button, 1 marks it processing, 2 stops playback, and 3
                // stops playback and also clears the playing index; other values do nothing.
                switch (eventType) {
                    case 0:
                    case 1:
                        if (eventType == 1) {
                            this.activity.setButtonProcessing();
                        } else {
                            this.activity.resumeButton();
                        }
                        break;

                    case 2:
                    case 3:
                        WDTLocationAlertsActivity.stopPlayback(this.activity);
                        if (eventType != 3) {
                            break;
                        }
                        WDTLocationAlertsActivity.clearPlayingIndex(this.activity);
                        break;
                }

            } else if (action.equals(WDTAlertPlaybackService.SEEK_PROGRESS_ACTION)) {
                // Progress updates are ignored while the seek bar is disabled.
                if (!this.activity.audioSeekBar.isEnabled()) {
                    return;
                }
                Bundle bundle = intent.getBundleExtra("data");
                int counter = bundle.getInt("counter");
                // The new maximum is applied before the position; for example, counter 15000 with
                // mediamax 60000 shows a quarter-full bar, and updateTimeLabels gets the same
                // counter.
                this.activity.totalDuration = bundle.getInt("mediamax");
                this.activity.audioSeekBar.setMax(this.activity.totalDuration);
                this.activity.audioSeekBar.setProgress(counter);
                this.activity.updateTimeLabels(counter);
            }
    }
}
