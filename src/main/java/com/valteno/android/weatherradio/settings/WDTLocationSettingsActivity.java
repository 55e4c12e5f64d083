/*
 * Lists the saved locations, plus an add row while the limits allow one, and routes taps. A tap on
 * a location opens its map screen. A tap on the add row opens search, or the store once past the
 * purchased count. A long press on a location offers delete behind a confirmation dialog.
 * reloadLocations rebuilds the list and is also called by LocationStatusReceiver, which is
 * registered only between onStart and onStop.
 */
package com.valteno.android.weatherradio.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.extras.SafeJsonObject;
import com.valteno.android.common.locationAndSearch.TargetPhoneLocationManager;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.core.WDTBaseListActivity;
import com.valteno.android.weatherradio.locations.WDTLocationMapActivity;
import com.valteno.android.weatherradio.locations.WDTLocationSearchActivity;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.AnalyticsManager;
import unnamed.AppConfig;
import unnamed.AppIntents;

public class WDTLocationSettingsActivity extends WDTBaseListActivity implements AdapterView.OnItemClickListener {
	/**
	 * True when the modal layout is used. When false, screens started from here receive a
	 * non-modal settings config.
	 */
	private boolean fullLayout;
	private LocationStatusReceiver locationReceiver;
	/**
	 * WDTLocation entries. A list position below its size maps directly onto it; any higher
	 * position is the add row.
	 */
	ArrayList locations;

	private Intent addSettingsConfig(Intent intent) {
		// Only the first-level layout tags the intent, with a JSON object whose isModal is false.
		if (!fullLayout) {
			SafeJsonObject jsonObject;
			jsonObject = new SafeJsonObject();
			jsonObject.put("isModal", false);
			intent.putExtra(AppIntents.qualify("locationSettingsConfig"), jsonObject.toString());
		}
		return intent;
	}

	final void reloadLocations() {
		int maxLocations;
		ArrayList arrayList;
		Iterator iterator;
		arrayList = new ArrayList();
		// A shallow ArrayList copy, so positions used by taps and the delete dialog stay fixed
		// until the next reload even if the manager's list changes.
		locations = (ArrayList) TargetPhoneLocationManager.getInstance().getLocations().clone();
		iterator = locations.iterator();
		while (iterator.hasNext()) {
			WDTLocation wdtLocation = (WDTLocation) iterator.next();
			arrayList.add(new LocationSettingsItem(this, wdtLocation.getLocationName(), true));
		}
		maxLocations = AppConfig.getInt("maxNumberOfLocations");
		// The configured limit is clamped to 1..5. Example: 0 or 8 becomes 5, and 3 stays 3.
		if (maxLocations <= 0 || maxLocations >= 5) {
			maxLocations = 5;
		}
		// Offer an add row only while both the purchased and the configured limit allow another location
		if (locations.size() <= StoreManager.getInstance().getMaxLocations() && locations.size() < maxLocations) {
			arrayList.add(new LocationSettingsItem(this, "Add Location...", false));
		}
		setListAdapter(new LocationAdapter(this, this, arrayList));
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean result;

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (item.getItemId() == R.id.delete) {
			// Captured now. The delete runs later against the list as it is when OK is pressed.
			final int position = info.position;
			final AlertDialog.Builder builder;

			builder = new AlertDialog.Builder(this);
			builder.setTitle("Delete");
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage("This location will be deleted.");
			builder.setPositiveButton("OK", new LocationDeleteListener(this, position));
			builder.setNegativeButton("Cancel", new LocationCancelListener(this));
			builder.create().show();
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The modal layout requires paid features to be unblocked and the caller's isModal extra
		// to be set.
		fullLayout = !AppConfig.getBoolean("blockPaidFeatures") && getExtras().getBoolean("isModal");
		if (fullLayout) {
			fullLayout = true;
			setContentView(R.layout.activity_locationsettings);
		} else {
			fullLayout = false;
			setContentView(R.layout.activity_locationsettings_firstlevel);
		}
		locationReceiver = new LocationStatusReceiver(this);
		((TextView) findViewById(R.id.sidebarContentTitle)).setText("Locations");
		reloadLocations();
		ListView listView = this.getListView();
		listView.setDividerHeight(0);
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(this);
		this.registerForContextMenu(listView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v == this.getListView()) {
			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The add row has no location behind it, so it gets no menu.
			if (info.position < this.locations.size()) {
				WDTLocation location = (WDTLocation) this.locations.get(info.position);
				menu.setHeaderTitle(location.getLocationName());
				this.getMenuInflater().inflate(R.menu.contextmenu_listitem_location, menu);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (position >= locations.size()) {
			int numLocations = StoreManager.getInstance().getMaxLocations();
			// Example: with 2 locations and a purchased maximum of 2, the add row sits at position
			// 2, so the store opens for ".prod.location.3". With a maximum of 3 the search screen
			// opens instead.
			if (position >= numLocations) {
				StoreManager.openStore(this, ".prod.location." + (numLocations + 1));
			} else {
				Intent i = new Intent(this,
						WDTLocationSearchActivity.class);
				// REORDER_TO_FRONT brings an existing instance of the target activity forward
				// instead of starting another one.
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(addSettingsConfig(i));
				AnalyticsManager.getInstance().trackPage("addLocationSelected");
			}
		} else {
			WDTLocation loc = (WDTLocation) locations.get(position);
			Intent i = new Intent(this,
					WDTLocationMapActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			i.putExtra("new", false);
			i.putExtra("location", loc);
			startActivity(addSettingsConfig(i));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// register also asks for a refresh when locations are stored, so the list re-syncs each
		// time the screen becomes visible.
		locationReceiver.register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		locationReceiver.unregister(this);
	}
}
