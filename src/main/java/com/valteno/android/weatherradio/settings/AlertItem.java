package com.valteno.android.weatherradio.settings;

/**
 * One alert type. Its code is what the filter saves and deletes.
 */
final class AlertItem {
	final WDTAlertSettingsActivity activity;
	String code;
	String description;
	String detail;
	
	public AlertItem(WDTAlertSettingsActivity activity2, String description2, String code2, String detail2) {
		activity = activity2;
		description = description2;
		code = code2;
		detail = detail2;
	}
}
