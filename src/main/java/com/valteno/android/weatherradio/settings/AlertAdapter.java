/*
 * Supplies the rows for one section of the alert settings list. Each row shows an alert item's
 * code, detail and description, taken from a list the caller provides. The row background depends
 * on whether it is the only, first, last or a middle row. Rows are recycled through a holder kept
 * in the view tag, so the id lookups run only when a row is first inflated.
 */
package com.valteno.android.weatherradio.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;

import java.util.ArrayList;

final class AlertAdapter extends ArrayAdapter {
	final WDTAlertSettingsActivity activity;
	/**
	 * This field initializer runs after the super constructor, so getContext() already returns the
	 * context passed to it.
	 */
	LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	ArrayList items;
	int layoutId;

	public AlertAdapter(WDTAlertSettingsActivity activity, Context context, ArrayList items) {
		super(context, R.layout.listitem_alertsettings);
		this.activity = activity;
		this.items = items;
		layoutId = R.layout.listitem_alertsettings;
	}

	public final AlertItem getAlert(int location) {
		// The cast throws ClassCastException unless the list holds only AlertItem objects.
		return (AlertItem) items.get(location);
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int location) {
		return getAlert(location);
	}

	@Override
	public final View getView(int position, View v, ViewGroup parent) {
		AlertViewHolder holder;
		if (v == null) {
			v = inflater.inflate(layoutId, null);
			holder = new AlertViewHolder(this);
			holder.abbrevView = (TextView) v.findViewById(R.id.alertAbbrev);
			holder.detailView = (TextView) v.findViewById(R.id.alertDetail);
			holder.checkView = (CheckedTextView) v.findViewById(R.id.alertDesc);
			holder.descriptionView = (TextView) v.findViewById(R.id.alertDescText);
			v.setTag(holder);
		} else {
			holder = (AlertViewHolder) v.getTag();
		}
		// Example: with three items, position 0 gets the top drawable, 2 the bottom one and 1 the
		// middle one. A one-item list always gets the single drawable.
		if (items.size() == 1) {
			v.setBackgroundResource(R.drawable.table_single_background);
		} else if (position == 0) {
			v.setBackgroundResource(R.drawable.table_single_top_background_with_separator);
		} else if (position == items.size() - 1) {
			v.setBackgroundResource(R.drawable.table_single_bottom_background_with_separator);
		} else {
			v.setBackgroundResource(R.drawable.table_single_middle_background_with_separator);
		}
		AlertItem alertItem = (AlertItem) items.get(position);
		holder.abbrevView.setText(alertItem.code);
		holder.detailView.setText(alertItem.detail);
		// Cleared on every bind, so the checkable view shows no text whether the row is freshly
		// inflated or recycled.
		holder.checkView.setText("");
		holder.descriptionView.setText(alertItem.description);
		return v;
	}
}
