/*
 * Listens on the local broadcast bus for alert-type updates and keeps the settings screen in step
 * with them. An '.alertTypes' broadcast re-reads the enabled alert codes into the activity,
 * recomputes each section header's checked flag and reports how many alerts are enabled to
 * analytics. An '.alertTypeStatus' broadcast shows or hides a progress dialog according to its
 * 'data' extra. register subscribes first and then starts a preference fetch.
 */
package com.valteno.android.weatherradio.settings;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.SafeJsonObject;
import com.valteno.android.common.gui.listAdapters.CompositeListAdapter;
import com.valteno.android.common.gui.listAdapters.HeaderItem;
import com.valteno.android.weatherradio.alerts.AlertTypeFilter;

import unnamed.AnalyticsManager;

final class AlertStatusReceiver extends BroadcastReceiver {
	/**
	 * Created when status 3 arrives and dismissed when status 2 or 4 arrives.
	 */
	private ProgressDialog progressDialog;
	final WDTAlertSettingsActivity alertActivity;

	public AlertStatusReceiver(WDTAlertSettingsActivity alertActivity) {
		this.alertActivity = alertActivity;
	}

	private void refreshAlerts() {
		AlertTypeFilter alertTypesHandler = AlertTypeFilter.getInstance();
		// enabledAlerts is a comma-separated string of alert codes, or null.
		alertActivity.enabledAlerts = alertTypesHandler.getAlertTypes();
		CompositeListAdapter adapter = (CompositeListAdapter) alertActivity.getListAdapter();
		int count = adapter.headers.getCount();
		// A section header is checked only when every alert of its section is enabled
		for (int i = 0; i < count; i++) {
			HeaderItem header = (HeaderItem) adapter.headers.getItem(i);
			AlertAdapter sectionAdapter = (AlertAdapter) adapter.getSectionAdapter(header.title);
			boolean allEnabled = true;
			int alertCount = sectionAdapter.getCount();
			for (int j = 0; j < alertCount; j++) {
				AlertItem alertSetting = sectionAdapter.getAlert(j);
				// When enabledAlerts is null this condition is false for every alert, so every
				// header ends up checked.
				if (!(alertActivity.enabledAlerts == null || alertActivity.enabledAlerts.contains(alertSetting.code))) {
					allEnabled = false;
				}
			}
			header.checked = allEnabled;
		}
		adapter.notifyDataSetChanged();
		SafeJsonObject safeJsonObject = new SafeJsonObject();
		// Example: "A,B,C" splits into 3 and is sent as "3". Null is sent as "0", even though it
		// leaves every header checked.
		int numberOfAlerts = alertActivity.enabledAlerts == null ? 0 : alertActivity.enabledAlerts.split(",").length;
		safeJsonObject.put("$numberOfAlerts", Integer.toString(numberOfAlerts));
		AnalyticsManager.getInstance().trackEvent("alertsChanged", safeJsonObject);
	}

	public final void register(Context context) {
		String packageName = WDTBaseApplication.getInstance().getPackageName();
		IntentFilter intentFilter = new IntentFilter(packageName + ".alertTypes");
		intentFilter.addAction(packageName + ".alertTypeStatus");
		LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
		// The fetch is requested only after the receiver is subscribed, so the status and result
		// broadcasts it produces can be received.
		AlertTypeFilter.getInstance().fetchPreferences();
	}

	public final void unregister(Context context) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String packageName = WDTBaseApplication.getInstance().getPackageName();
		if (action.equals(packageName + ".alertTypes")) {
			refreshAlerts();
		} else if (action.equals(packageName + ".alertTypeStatus")) {
			// A missing 'data' extra defaults to 0, which matches no case and is ignored.
			switch (intent.getIntExtra("data", 0)) {
				case 2:
				case 4:
					progressDialog.dismiss();
					break;
				case 3:
					progressDialog = ProgressDialog.show(alertActivity, "", alertActivity.getString(R.string.getAlertPreferences), true);
					break;
			}
		}
	}
}
