/*
 * Turns local broadcasts from the location manager into updates on the location settings screen.
 * Download and remove status broadcasts carry a 'data' code with three meanings: 3 shows a
 * progress dialog, 2 reloads the list and hides the dialog, and 4 hides it and shows a network
 * error. Add status broadcasts act only on 4. register also starts a refresh when locations are
 * already stored.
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
import com.valteno.android.common.locationAndSearch.TargetPhoneLocationManager;

import unnamed.UiUtils;

final class LocationStatusReceiver extends BroadcastReceiver {
	private ProgressDialog progressDialog;
	final WDTLocationSettingsActivity activity;

	public LocationStatusReceiver(WDTLocationSettingsActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Does nothing until a dialog has been shown.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void showProgress(int messageId) {
		Context context = activity;
		String message = context.getString(messageId);
		// The previous dialog is dismissed first, so back-to-back status 3 broadcasts never stack
		// dialogs.
		dismissProgress();
		progressDialog = ProgressDialog.show(context, "", message, true);
	}

	public final void register(Context context) {
		String packageName = WDTBaseApplication.getInstance().getPackageName();
		IntentFilter intentFilter = new IntentFilter(packageName + ".locationDownloadStatus");
		intentFilter.addAction(packageName + ".addLocationStatus");
		intentFilter.addAction(packageName + ".removeLocationStatus");
		LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
		TargetPhoneLocationManager locationsHandler = TargetPhoneLocationManager.getInstance();
		// A refresh is requested only when at least one location is stored.
		if (locationsHandler.getLocations().size() > 0) {
			locationsHandler.refreshLocations();
		}
	}

	public final void unregister(Context context) {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String packageName = WDTBaseApplication.getInstance().getPackageName();
		if (action.equals(packageName + ".locationDownloadStatus")) {
			// A missing extra defaults to 0 and matches no case.
			switch (intent.getIntExtra("data", 0)) {
				case 2:
					activity.reloadLocations();
					dismissProgress();
					break;
				case 3:
					showProgress(R.string.getLocationPreferences);
					break;
				case 4:
					dismissProgress();
					UiUtils.showAlert(activity, "Network Error", TargetPhoneLocationManager.getInstance().getErrorMessage());
					break;
			}
		} else if (action.equals(packageName + ".addLocationStatus")) {
			// Only the failure code 4 is handled for adds; other codes are ignored here.
			if (intent.getIntExtra("data", 0) == 4) {
				dismissProgress();
				UiUtils.showAlert(activity, "Network Error", TargetPhoneLocationManager.getInstance().getErrorMessage());
			}
		} else if (action.equals(packageName + ".removeLocationStatus")) {
			switch (intent.getIntExtra("data", 0)) {
				case 2:
					activity.reloadLocations();
					dismissProgress();
					break;
				case 3:
					showProgress(R.string.removeLocationPending);
					break;
				case 4:
					dismissProgress();
					UiUtils.showAlert(activity, "Network Error", TargetPhoneLocationManager.getInstance().getErrorMessage());
					break;
			}
		}
	}
}
