/*
 * Handles a tap on an alert section header. If push is enabled in the store, it adds or removes
 * every alert code of that section in AlertTypeFilter and flips the header's checked flag.
 * Otherwise it opens the store for the push notification product.
 */
package com.valteno.android.weatherradio.settings;

import android.view.View;

import com.valteno.android.common.gui.listAdapters.CompositeListAdapter;
import com.valteno.android.common.gui.listAdapters.HeaderItem;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.alerts.AlertTypeFilter;

import java.util.Iterator;

final class AlertToggleListener implements View.OnClickListener {
	final WDTAlertSettingsActivity alertActivity;

	AlertToggleListener(WDTAlertSettingsActivity alertActivity) {
		this.alertActivity = alertActivity;
	}

	@Override
	public final void onClick(View v) {
		if (StoreManager.getInstance().isPushEnabled()) {
			HeaderItem alertTypeViewHolder = (HeaderItem) v.getTag();
			AlertAdapter adapter = (AlertAdapter) ((CompositeListAdapter) alertActivity.getListAdapter()).getSectionAdapter(alertTypeViewHolder.title);
			// Join all alert codes of the section into a comma separated list
			String targetString = "";
			Iterator it = adapter.items.iterator();
			while (it.hasNext()) {
				targetString = targetString + "," + ((AlertItem) it.next()).code;
			}
			// Drops the leading comma. Example: codes A and B build ",A,B", which becomes "A,B".
			// An empty section leaves the string empty.
			if (!targetString.equals("")) {
				targetString = targetString.substring(1, targetString.length());
			}
			AlertTypeFilter filter = AlertTypeFilter.getInstance();
			if (alertTypeViewHolder.checked) {
				// A checked header means the section is on, so each code is deleted in its own
				// call. Enabling saves the whole joined list in one call.
				for (String deleteFilters : targetString.split(",")) {
					filter.deleteFilters(deleteFilters);
				}
			} else {
				filter.saveFilters(targetString);
			}
			filter.fetchPreferences();
			alertTypeViewHolder.checked = !alertTypeViewHolder.checked;
			adapter.notifyDataSetChanged();
			return;
		}
		StoreManager.openStore(alertActivity, ".prod.pushnotifications");
	}
}
