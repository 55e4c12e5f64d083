package com.valteno.android.weatherradio.settings;

// Represents an item in the table in WDTSettingsActivity.
//
final class SettingsItem {
  /**
   * Back-reference to the owning settings screen; it is set once and never replaced.
   */
  final WDTSettingsActivity activity;
  
  String title;
  /**
   * Shown in the row's detail view by SettingsAdapter.
   */
  String subtitle;
  
  public SettingsItem(WDTSettingsActivity activity, String title, String subtitle) {
    this.activity = activity;
    this.title = title;
    this.subtitle = subtitle;
  }
}
