/*
 * Caches a row's child views so AlertAdapter looks them up by id only once, when the row is
 * inflated.
 */
package com.valteno.android.weatherradio.settings;

import android.widget.CheckedTextView;
import android.widget.TextView;

final class AlertViewHolder {
	final AlertAdapter adapter;
	TextView abbrevView;
	CheckedTextView checkView;
	TextView detailView;
	TextView descriptionView;
	
	AlertViewHolder(AlertAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
