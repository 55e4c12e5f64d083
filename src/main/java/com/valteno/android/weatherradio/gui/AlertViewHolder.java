/*
 * Caches one alert row's play button, title, detail and icon views so recycled rows skip repeated
 * lookups.
 */
package com.valteno.android.weatherradio.gui;

import android.widget.ImageView;
import android.widget.TextView;

import com.valteno.android.weatherradio.gui.playButton.WDTAudioListPlayButton;

final class AlertViewHolder {
	WDTAudioListPlayButton playButton;
	TextView titleView;
	TextView detailView;
	ImageView iconView;
}
