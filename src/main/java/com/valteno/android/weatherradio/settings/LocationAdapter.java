/*
 * Supplies the rows of the location settings list from LocationSettingsItem entries. Each row
 * shows the entry's title and an icon chosen by its enabled flag. Rows reuse a holder kept in the
 * view tag, and the first, last or only row gets a matching background drawable.
 */
package com.valteno.android.weatherradio.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;

import java.util.ArrayList;

public final class LocationAdapter extends ArrayAdapter {
	final WDTLocationSettingsActivity activity;
	Context context;
	/**
	 * Initialized after the super constructor, so getContext() returns the context passed to it.
	 */
	LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	ArrayList locations;
	int layoutId;

	public LocationAdapter(WDTLocationSettingsActivity activity, Context context, ArrayList locations) {
		super(context, R.layout.listitem_locationsettings);
		this.activity = activity;
		this.context = context;
		this.locations = locations;
		layoutId = R.layout.listitem_locationsettings;
	}

	@Override
	public final int getCount() {
		return locations.size();
	}

	@Override
	public final Object getItem(int location) {
		return locations.get(location);
	}

	@Override
	public final View getView(int position, View v, ViewGroup parent) {
		LocationViewHolder holder;
		if (v == null) {
			v = inflater.inflate(layoutId, null);
			holder = new LocationViewHolder(this);
			holder.label = (TextView) v.findViewById(R.id.label);
			holder.icon = (ImageView) v.findViewById(R.id.icon);
			v.setTag(holder);
		} else {
			holder = (LocationViewHolder) v.getTag();
		}
		if (locations.size() == 1) {
			v.setBackgroundResource(R.drawable.table_single_background);
		} else if (position == 0) {
			v.setBackgroundResource(R.drawable.table_single_top_background_with_separator);
		} else if (position == locations.size() - 1) {
			v.setBackgroundResource(R.drawable.table_single_bottom_background_with_separator);
		}
		// The cast fails unless the list holds only LocationSettingsItem objects.
		LocationSettingsItem locationSetting = (LocationSettingsItem) locations.get(position);
		holder.label.setText(locationSetting.title);
		// Entries with enabled false, such as the "Add Location..." row built by the settings
		// activity, show the plus icon. Saved locations show the marker icon.
		if (!locationSetting.enabled) {
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.table_cell_dark_plus));
		} else {
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.table_cell_dark_marker));
		}
		return v;
	}
}
