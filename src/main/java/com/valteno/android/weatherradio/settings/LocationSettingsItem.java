/*
 * Holds one location settings entry, a title and an enabled flag, along with the
 * WDTLocationSettingsActivity it was created for.
 */
package com.valteno.android.weatherradio.settings;

// Represents an item in WDTLocationSettingsActivity.
//
final class LocationSettingsItem {
  final WDTLocationSettingsActivity activity;
  
  String title;
  boolean enabled;

  public LocationSettingsItem(WDTLocationSettingsActivity activity, String title, boolean enabled) {
    this.activity = activity;
    this.title = title;
    this.enabled = enabled;
  }
}
