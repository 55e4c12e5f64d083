package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.valteno.android.common.application.WDTBaseApplication;

/**
 * 
 * Utility class having convenience methods for performing location operations.
 * 
 */
public final class LocationUtils {
	
	/**
	 * Time window to ensure that the location is accurate and reliable based on the current system time.
	 */
	private static final int locationWindow = 2 * TimeUtils.millisPerMinute; 
	/**
	 * This function checks if any of the location-based provider is enabled.
	 * @return true if any of the providers(GPS, Network) of location is enabled.
	 */
	public static boolean isLocationEnabled() {
		final LocationManager locationManager = (LocationManager) WDTBaseApplication
				.getInstance().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

		// GPS location provider enabled?
		final boolean isGpsEnabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// Network location provider enabled?
		final boolean isNetworkEnable = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		return isGpsEnabled || isNetworkEnable;
	}

	/**
	 * Determines whether one Location reading is better than the current
	 * Location fix
	 * 
	 * @param location
	 *            The new Location that you want to evaluate
	 * @param currentBestLocation
	 *            The current Location fix, to which you want to compare the new
	 *            one
	 */
	public static boolean isBetterLocation(final Location location,
			final Location currentBestLocation) {
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}

		// Check whether the new location fix is newer or older
		final long timeDelta = location.getTime() - currentBestLocation.getTime();
		// Two minutes, from locationWindow; a fix more than that newer wins regardless of
		// accuracy.
		final boolean isSignificantlyNewer = timeDelta > LocationUtils.locationWindow;
		final boolean isSignificantlyOlder = timeDelta < -LocationUtils.locationWindow;
		final boolean isNewer = timeDelta > 0;

		// If it's been more than two minutes since the current location, use
		// the new location
		// because the user has likely moved
		if (isSignificantlyNewer) {
			return true;
			// If the new location is more than two minutes older, it must be
			// worse
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
				.getAccuracy());
		final boolean isLessAccurate = accuracyDelta > 0;
		final boolean isMoreAccurate = accuracyDelta < 0;
		// More than 200 metres worse rules out the same-provider fallback below.
		final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		final String provider1 = location.getProvider();
		final String provider2 = currentBestLocation.getProvider();
		boolean isFromSameProvider = false;
		// Two null providers count as the same provider.
		if (provider1 == null) {
			isFromSameProvider = provider2 == null;
		} else {
			isFromSameProvider = provider1.equals(provider2);
		}

		// Determine location quality using a combination of timeliness and
		// accuracy
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate
				&& isFromSameProvider) {
			return true;
		}
		return false;
	}
	
	/**
	 * Return the last known location fix to the current device.
	 * 
	 * @return return the most recent location fix
	 */
	public static Location lastKnownLocation() {
		final LocationManager locationManager = (LocationManager) WDTBaseApplication
				.getInstance().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		// Needs location permission; either lookup may return null when a provider has no fix.
		final Location GPSLocation = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		final Location NetLocation = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		final long GPSTime = GPSLocation != null ? GPSLocation.getTime() : 0;
		final long NetTime = NetLocation != null ? NetLocation.getTime() : 0;

		// Equal times, including both missing, return the network fix, which may be null.
		return (GPSTime > NetTime) ? GPSLocation : NetLocation;
	}
}
