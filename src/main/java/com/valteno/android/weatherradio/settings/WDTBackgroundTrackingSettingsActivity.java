/*
 * Settings screen for background tracking. A checkbox sets the "backgroundTracking" preference,
 * but only when push is enabled; otherwise the box is forced off and the store opens. A seek bar
 * picks the "backgroundTrackingAccuracy" level from 0 to 2, which WDTLocationServiceOld turns into
 * a polling interval and distance. The bar runs from 0 to 20 with the level times 10 as its
 * position, and on release it is rounded to the nearest level, saved, snapped back to that level's
 * position and reported to analytics. The description shows the polling interval resource for the
 * level, or a disabled message when the box is unchecked.
 */
package com.valteno.android.weatherradio.settings;

import android.location.Location;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.extras.SafeJsonObject;
import com.valteno.android.common.locationAndSearch.LocationTracker;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.core.WDTBaseActivity;

import java.util.Locale;

import unnamed.AnalyticsManager;
import unnamed.AppConfig;
import unnamed.AppPreferences;
import unnamed.LocationUtils;
import unnamed.ResourceUtils;

public class WDTBackgroundTrackingSettingsActivity extends WDTBaseActivity implements SeekBar.OnSeekBarChangeListener {
    SeekBar accuracySeekBar;
    int defaultAccuracy;
    private TextView descriptionText;
    private int initialProgress;
    CheckBox trackingCheckBox;

    public WDTBackgroundTrackingSettingsActivity() {
        this.defaultAccuracy = 700;
    }

    /**
     * This rounds half up from tenths of the bar to a level: positions 0 to 4 give 0, 5 to 14 give
     * 1, and 15 to 20 give 2.
     */
    static int scaleProgress(int progress) {
        return (int) Math.round(((double) progress) / 10.0d);
    }

    static void onTrackingToggled(WDTBackgroundTrackingSettingsActivity activity, boolean enabled) {
        // When push is off, the box is turned back off and the preference is left unchanged.
        if (!StoreManager.getInstance().isPushEnabled()) {
            activity.trackingCheckBox.setChecked(false);
            StoreManager.openStore(activity, ".prod.pushnotifications");
        } else {
            AppPreferences.putBoolPref(enabled, "backgroundTracking");
            AppPreferences.commitPrefs();
            activity.accuracySeekBar.setEnabled(enabled);
            if (!enabled) {
                // A null location is passed to LocationTracker when tracking is turned off.
                LocationTracker.getInstance().onLocationChanged((Location) null);
            }
            // updateDescription reads the checkbox, so this reflects the box state the user just
            // chose.
            activity.updateDescription(scaleProgress(activity.accuracySeekBar.getProgress()));
        }
    }

    final void updateDescription(int level) {
        String description = "";
        Integer interval = Integer.valueOf(0);
        if (!this.trackingCheckBox.isChecked()) {
            description = String.format(ResourceUtils.getString2(R.string.backgroundTrackingDisabledText), AppConfig.getString("appDisplayName"));
        } else {
            // With the box checked, a level outside 0 to 2 leaves the description empty.
            switch (level) {
                case 0:
                    interval = (Integer) ResourceUtils.getResource("locationPollingIntervalLong", "integer");
                    description = String.format(Locale.getDefault(), "Background tracking will request an updated location every %d mins.", interval);
                    break;
                case 1:
                    interval = (Integer) ResourceUtils.getResource("locationPollingIntervalMedium", "integer");
                    description = String.format(Locale.getDefault(), "Background tracking will request an updated location every %d mins.", interval);
                    break;
                case 2:
                    interval = (Integer) ResourceUtils.getResource("locationPollingIntervalShort", "integer");
                    description = String.format(Locale.getDefault(), "Background tracking will request an updated location every %d mins.", interval);
                    break;
                default:
                    break;
            }
        }
        this.descriptionText.setText(description);
    }

    @Override
    public void onCreate(Bundle bundle) {
        boolean isLocationEnabled = true;
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings_background_tracking);
        ((TextView) findViewById(R.id.sidebarContentTitle)).setText("Background Tracking");
        ((TextView) findViewById(R.id.backgroundTrackingTextTop)).setText(String.format(ResourceUtils.getString2(R.string.backgroundTrackingSettingsTopText), AppConfig.getString("appDisplayName")));
        boolean trackingPref = AppPreferences.getBoolPref("backgroundTracking");
        boolean locationOn = LocationUtils.isLocationEnabled();
        int pushDisabled = !StoreManager.getInstance().isPushEnabled() ? 1 : 0;
        // The box shows checked only when the preference is on, location services are enabled and
        // push is enabled. The preference itself is not changed here.
        if (!trackingPref || !locationOn || pushDisabled != 0) {
            isLocationEnabled = false;
        }
        this.trackingCheckBox = (CheckBox) findViewById(R.id.checkBoxBackgroundTracking);
        this.trackingCheckBox.setChecked(isLocationEnabled);
        this.trackingCheckBox.setOnCheckedChangeListener(new BackgroundTrackingCheckListener(this));
        this.descriptionText = (TextView) findViewById(R.id.seekBarTextDesc);
        // updateDescription reads trackingCheckBox and writes descriptionText, so it must run
        // after both are assigned, as it does here.
        int level = AppPreferences.getPrefs().getInt("backgroundTrackingAccuracy", 0);
        updateDescription(level);
        // For example, level 1 gives a starting position of 10.
        this.initialProgress = level * 10;
        this.accuracySeekBar = (SeekBar) findViewById(R.id.backgroundTrackingSeekBar);
        // A maximum of 20 gives the three level stops at 0, 10 and 20.
        this.accuracySeekBar.setMax(20);
        this.accuracySeekBar.setProgress(this.initialProgress);
        this.accuracySeekBar.setOnSeekBarChangeListener(this);
        // The bar follows the box's effective state, not the raw preference.
        this.accuracySeekBar.setEnabled(isLocationEnabled);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // For example, releasing the bar at 13 gives round(1.3) = 1. Level 1 is saved, the
        // description is updated and the bar snaps back to 10.
        int scaleProgress = scaleProgress(this.accuracySeekBar.getProgress());
        AppPreferences.putIntPref(scaleProgress, "backgroundTrackingAccuracy");
        AppPreferences.commitPrefs();
        updateDescription(scaleProgress);
        this.accuracySeekBar.setProgress(scaleProgress * 10);
        SafeJsonObject safeJsonObject = new SafeJsonObject();
        // Analytics receives the snapped bar position ("0", "10" or "20") rather than the level.
        safeJsonObject.put("$backgroundAccuracy", Integer.toString(scaleProgress * 10));
        AnalyticsManager.getInstance().trackEvent("backgroundAccuracyChanged", safeJsonObject);
    }
}
