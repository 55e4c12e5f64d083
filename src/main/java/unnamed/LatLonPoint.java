package unnamed;

/**
 * Latitude and longitude in degrees, as doubles; a place for a location search to look near.
 */
public final class LatLonPoint {
	/**
	 * Not range checked; values are kept as given.
	 */
	private final double latitude;
	private final double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public final double getLatitude() {
		return this.latitude;
	}

	public final double getLongitude() {
		return this.longitude;
	}
}
