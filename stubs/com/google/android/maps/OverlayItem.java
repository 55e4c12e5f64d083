/*
 * Stand-in for com.google.android.maps.OverlayItem of the Google Maps v1 add-on, which can't be
 * had: one marked point of an ItemizedOverlay, with a title and a snippet.
 */
package com.google.android.maps;

/**
 * Unlike the add-on, title and snippet have no getters.
 */
public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return this.point;
	}
}
