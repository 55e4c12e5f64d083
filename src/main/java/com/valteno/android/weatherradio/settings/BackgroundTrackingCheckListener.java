/*
 * Forwards a switch change to the background tracking settings activity, then logs the new state
 * to analytics as the string "true" or "false".
 */
package com.valteno.android.weatherradio.settings;

import android.widget.CompoundButton;

import com.valteno.android.common.extras.SafeJsonObject;

import unnamed.AnalyticsManager;

final class BackgroundTrackingCheckListener implements CompoundButton.OnCheckedChangeListener {
	final WDTBackgroundTrackingSettingsActivity activity;
	
	BackgroundTrackingCheckListener(WDTBackgroundTrackingSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A static helper on the activity that takes the activity instance explicitly.
		WDTBackgroundTrackingSettingsActivity.onTrackingToggled(activity, isChecked);
		SafeJsonObject jsonObject = new SafeJsonObject();
		jsonObject.put("$backgroundTracking", Boolean.toString(isChecked));
		AnalyticsManager.getInstance().trackEvent("backgroundTrackingChanged", jsonObject);
	}
}
