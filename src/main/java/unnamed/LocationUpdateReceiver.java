/*
 * Listens on the local broadcast manager for this app's location-updated action and requests a
 * forecast for the reported location, unless its cached forecast is younger than expiryInterval.
 * ForecastManager creates and registers it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.locationAndSearch.WDTLocation;

import java.util.HashMap;

final class LocationUpdateReceiver extends BroadcastReceiver {
	final ForecastManager owner;

	public LocationUpdateReceiver(ForecastManager owner) {
		this.owner = owner;
	}

	public final void register(Context context) {
		String appPkg = WDTBaseApplication.getInstance().getPackageName();
		// Prefixed with the package name, so only this app's action matches; onReceive rebuilds
		// the same string to check it.
		IntentFilter filter = new IntentFilter(appPkg + ".WLA_LBS_LOCATION_UPDATED_NOTIFICATION");
		LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String appPkg = WDTBaseApplication.getInstance().getPackageName();

		if (action.equals(appPkg + ".WLA_LBS_LOCATION_UPDATED_NOTIFICATION")) {
			WDTLocation location = (WDTLocation) intent.getParcelableExtra("Location");
			HashMap forecast = (HashMap) owner.forecastsByLocation.get(location.describe());

			if (forecast != null) {
				long downloaded = (Long) forecast.get("timestamp");
				long timeSince = System.currentTimeMillis() - downloaded;

				if (timeSince < ForecastManager.expiryInterval) {
					return;
				}
			}

			// requestForecast skips the fetch when the same URL is already in flight.
			owner.requestForecast(location);
		}
	}
}
