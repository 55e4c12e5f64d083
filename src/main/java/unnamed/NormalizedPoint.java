/*
 * Mercator position as x and y fractions of the whole map.
 */
package unnamed;

final class NormalizedPoint {
	double x;
	double y;

	public NormalizedPoint(RadarOverlay radarOverlay, double x, double y) {
		this.overlay = radarOverlay;
		this.x = x;
		this.y = y;
	}

	final RadarOverlay overlay;
}
