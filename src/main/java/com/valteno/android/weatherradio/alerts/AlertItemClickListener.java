/*
 * Handles taps on rows of the alerts list: the tapped view's id is taken as the row index and
 * stored in the activity's clickedIndex. The row past the last alert opens the forecast detail
 * screen, and any other row opens the detail screen for that alert.
 */
package com.valteno.android.weatherradio.alerts;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

import unnamed.AppIntents;

final class AlertItemClickListener implements View.OnClickListener {
	final WDTLocationAlertsActivity activity;

	AlertItemClickListener(WDTLocationAlertsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		final int forecastIndex = activity.alerts.size();
		final int index = view.getId();
		activity.clickedIndex = index;

		Intent intent;
		// The forecast row sits right after the alerts, so with 3 alerts its id is 3, while ids 0
		// to 2 index activity.alerts directly.
		if (index == forecastIndex) {
			intent = new Intent(activity, WDTForecastDetailActivity.class);
			intent.putExtra(AppIntents.qualify("location"), activity.location);
		} else {
			HashMap<String, String> alert = activity.alerts.get(index);
			intent = new Intent(activity, WDTLocationAlertDetailActivity.class);
			intent.putExtra(AppIntents.qualify("alertInfo"), alert);
			intent.putExtra(AppIntents.qualify("location"), activity.location);
		}
		activity.startActivity(intent);
	}
}
