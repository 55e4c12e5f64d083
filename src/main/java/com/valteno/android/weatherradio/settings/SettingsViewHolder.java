package com.valteno.android.weatherradio.settings;

import android.widget.TextView;

// Holds the views of a row in SettingsAdapter.
//
final class SettingsViewHolder {
  /**
   * The adapter that created this holder.
   */
  final SettingsAdapter adapter;
  
  /**
   * The row's title view, filled from SettingsItem.title.
   */
  TextView label;
  /**
   * The row's second text view, filled from SettingsItem.subtitle.
   */
  TextView detail;
  
  SettingsViewHolder(SettingsAdapter adapter) {
    this.adapter = adapter;
  }
}
