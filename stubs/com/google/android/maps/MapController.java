/*
 * Stand-in for com.google.android.maps.MapController of the Google Maps v1 add-on, which can't be
 * had: moves and zooms its MapView.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		this.mapView.moveTo(point);
	}

	/** Moves the map to the point; the stand-in has no pan animation, so it moves at once. */
	public void animateTo(GeoPoint point) {
		this.mapView.moveTo(point);
	}

	/** Sets the zoom level, kept within the map's levels; returns the level set. */
	public int setZoom(int zoomLevel) {
		return this.mapView.zoomTo(zoomLevel);
	}
}
