/*
 * Caches a location row's label and icon views so LocationAdapter looks them up only once.
 */
package com.valteno.android.weatherradio.settings;

import android.widget.ImageView;
import android.widget.TextView;

final class LocationViewHolder {
	final LocationAdapter adapter;
	ImageView icon;
	TextView label;
	
	LocationViewHolder(LocationAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
