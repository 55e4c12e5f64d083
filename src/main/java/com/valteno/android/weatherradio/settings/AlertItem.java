package com.valteno.android.weatherradio.settings;

/**
 * Holds one alert type's code, description and detail text, which AlertAdapter and the toggle
 * listener read directly.
 */
final class AlertItem {
	final WDTAlertSettingsActivity activity;
	String code;
	String description;
	String detail;
	
	public AlertItem(WDTAlertSettingsActivity activity, String description, String code, String detail) {
		this.activity = activity;
		this.description = description;
		this.code = code;
		this.detail = detail;
	}
}
