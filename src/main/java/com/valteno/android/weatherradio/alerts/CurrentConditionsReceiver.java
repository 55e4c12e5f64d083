/*
 * Keeps WDTCurrentConditionsMapActivity in step with app-local broadcasts. register subscribes to
 * six actions through LocalBroadcastManager, and unregister removes this receiver from all of
 * them. onReceive matches the action and writes the activity's fields directly. Forecast data and
 * the audio URL are re-read from ForecastManager for the activity's location, and a
 * current-location tap replaces that location. Buffer and progress events from
 * WDTAlertPlaybackService drive the audio controls and the seek bar.
 */
package com.valteno.android.weatherradio.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.valteno.android.common.locationAndSearch.LocationTracker;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.gui.playButton.PlayState;

import java.util.HashMap;

import unnamed.ForecastManager;

final class CurrentConditionsReceiver extends BroadcastReceiver {
    final WDTCurrentConditionsMapActivity activity;

    public CurrentConditionsReceiver(WDTCurrentConditionsMapActivity activity) {
        this.activity = activity;
    }

    public final void register(Context context) {
        String pkg = context.getPackageName();
        // App-specific actions are the package name plus a suffix, such as <package>.feedLoaded,
        // so senders must use the same prefix.
        IntentFilter filter = new IntentFilter(pkg + ".feedLoaded");
        filter.addAction(pkg + ".forecastAudio");
        filter.addAction(pkg + ".currentLocationTile");
        filter.addAction(WDTAlertPlaybackService.BUFFER_ACTION);
        filter.addAction(WDTAlertPlaybackService.SEEK_PROGRESS_ACTION);
        filter.addAction(pkg + ".locationAlertsChanged");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public final void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String packageName = context.getPackageName();

        // Apply feed change to view
        if (action.equals(packageName + ".feedLoaded")) {
            // The lookup uses activity.location; a null result leaves the previous weatherData in
            // place.
            HashMap forecast = ForecastManager.getInstance().getForecast(this.activity.location);
            if (forecast != null) {
                // A shallow copy is stored, so later put or remove calls on the manager's map do
                // not change weatherData, though nested values are still shared.
                this.activity.weatherData = ((HashMap) forecast.clone());
                this.activity.loadForecastData();
            }

            // Apply audio change to view
        } else if (action.equals(packageName + ".forecastAudio")) {
            // A null link is passed to loadSource if the button is processing.
            this.activity.speechUrl = ForecastManager.getInstance().getSpeechText(this.activity.location, false);
            // The URL is stored on every broadcast, but it is only loaded for playback when the
            // button is waiting in PROCESSING.
            if ((this.activity.playButton != null) && (this.activity.playButton.getPlayState() == PlayState.PROCESSING)) {
                WDTAlertPlaybackService.loadSource(this.activity.speechUrl);
            }
            // Current location tile was tapped
        } else if (action.equals(packageName + ".currentLocationTile")) {
            LocationTracker lt = LocationTracker.getInstance();
            Location lastTrackedLocation = lt.getLastLocation();

            // Without a last tracked fix, both coordinates stay 0.
            float newLatitude = 0;
            float newLongitude = newLatitude;
            if (lastTrackedLocation != null) {
                newLatitude = (float) lastTrackedLocation.getLatitude();
                newLongitude = (float) lastTrackedLocation.getLongitude();
            }

            // A new WDTLocation is set and flagged as current before refreshLocationView runs, so
            // the refresh sees both changes.
            this.activity.location = new WDTLocation();
            this.activity.location.setLatitude(newLatitude);
            this.activity.location.setLongitude(newLongitude);
            this.activity.isCurrentLocation = true;
            this.activity.refreshLocationView();

            // Audio playback buffering events
        } else if (action.equals(WDTAlertPlaybackService.BUFFER_ACTION)) {
            // Retrieve buffer event integral type
            int eventType = 1;
            if (intent != null) {
                // A missing data extra defaults to 1, which pauses audio.
                eventType = intent.getIntExtra("data", 1);
            }

            // Codes: 0 starts audio, 1 pauses it, and 2 and 3 both stop it and reset progress; any
            // other value is ignored.
            switch (eventType) {
                case 0:
                    this.activity.startAudio();
                    break;

                case 1:
                    this.activity.pauseAudio();
                    break;

                case 2:
                case 3:
                    this.activity.stopAudio();
                    WDTCurrentConditionsMapActivity.resetPlaybackProgress(this.activity);
                    break;
            }

            // Process events corresponding to audio playback position updates
        } else if (action.equals(WDTAlertPlaybackService.SEEK_PROGRESS_ACTION) && (this.activity.seekBar != null) && (this.activity.seekBar.isEnabled())) {
            // Update progress bar
            Bundle extras = intent.getBundleExtra("data");
            // counter is the position and mediamax the total length. The max is set before the
            // progress so the position is measured against the new length; for example, counter
            // 30000 with mediamax 60000 puts the bar at half.
            int progress = extras.getInt("counter");
            this.activity.durationMs = extras.getInt("mediamax");
            this.activity.seekBar.setMax(this.activity.durationMs);
            this.activity.seekBar.setProgress(progress);
            this.activity.showPlaybackTime(progress);

        } else if (action.equals(packageName + ".locationAlertsChanged")) {
            intent.getStringExtra("tileName");
            // An alerts change for any tile refreshes the badge.
            this.activity.updateAlertBadge();
        }
    }
}
