/*
 * Stand-in for com.google.android.maps.MapView of the Google Maps v1 add-on, which can't be had
 * (no map renderer or tiles here): a view showing a plain background, one colour for the road map
 * and one for satellite, with the map's overlays drawn over it through a Web Mercator projection
 * (256-pixel tiles, the world 256 * 2^zoom pixels wide) around its centre and zoom level. Touches
 * go to the overlays first, top one first; a touch none of them takes drags the map.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;
	static final double MAX_LATITUDE = 85.05112878;

	private static final int ROAD_MAP_COLOR = Color.rgb(0xE9, 0xE5, 0xDC);
	private static final int SATELLITE_COLOR = Color.rgb(0x3B, 0x55, 0x3F);

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new MercatorProjection();

	private double centerLatitude;
	private double centerLongitude;
	private int zoomLevel = MIN_ZOOM;
	private boolean satellite;

	private float lastTouchX;
	private float lastTouchY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return this.controller;
	}

	/** The overlays drawn over the map, bottom one first. */
	public List<Overlay> getOverlays() {
		return this.overlays;
	}

	public Projection getProjection() {
		return this.projection;
	}

	public GeoPoint getMapCenter() {
		return new GeoPoint((int) Math.round(this.centerLatitude * 1e6), (int) Math.round(this.centerLongitude * 1e6));
	}

	public int getZoomLevel() {
		return this.zoomLevel;
	}

	/** Shows the satellite background instead of the road map. */
	public void setSatellite(boolean on) {
		this.satellite = on;
		invalidate();
	}

	final void moveTo(GeoPoint point) {
		this.centerLatitude = clampLatitude(point.getLatitudeE6() / 1e6);
		this.centerLongitude = wrapLongitude(point.getLongitudeE6() / 1e6);
		invalidate();
	}

	final int zoomTo(int level) {
		this.zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		invalidate();
		return this.zoomLevel;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(this.satellite ? SATELLITE_COLOR : ROAD_MAP_COLOR);
		// Overlays are drawn once, with shadow false; the add-on first runs a shadow pass with
		// true.
		for (Overlay overlay : currentOverlays()) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Overlay[] current = currentOverlays();
		for (int i = current.length - 1; i >= 0; i--) {
			if (current[i].onTouchEvent(event, this)) {
				return true;
			}
		}
		// The map drags even when not clickable; the add-on's MapView only pans when set
		// clickable.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			this.lastTouchX = event.getX();
			this.lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1) {
				// The point under the finger stays under it: the centre moves the other way.
				double worldSize = worldSize(this.zoomLevel);
				double x = longitudeToWorldX(this.centerLongitude, worldSize) - (event.getX() - this.lastTouchX);
				double y = latitudeToWorldY(this.centerLatitude, worldSize) - (event.getY() - this.lastTouchY);
				this.centerLongitude = wrapLongitude(worldXToLongitude(x, worldSize));
				this.centerLatitude = clampLatitude(worldYToLatitude(y, worldSize));
				invalidate();
			}
			this.lastTouchX = event.getX();
			this.lastTouchY = event.getY();
			break;
		}
		return true;
	}

	private Overlay[] currentOverlays() {
		return this.overlays.toArray(new Overlay[0]);
	}

	static double worldSize(int zoom) {
		return 256.0 * Math.pow(2, zoom);
	}

	static double longitudeToWorldX(double longitude, double worldSize) {
		return (longitude + 180.0) / 360.0 * worldSize;
	}

	static double latitudeToWorldY(double latitude, double worldSize) {
		double sin = Math.sin(Math.toRadians(clampLatitude(latitude)));
		return (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * worldSize;
	}

	static double worldXToLongitude(double x, double worldSize) {
		return x / worldSize * 360.0 - 180.0;
	}

	static double worldYToLatitude(double y, double worldSize) {
		double n = Math.PI * (1.0 - 2.0 * y / worldSize);
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	static double clampLatitude(double latitude) {
		return Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
	}

	static double wrapLongitude(double longitude) {
		double wrapped = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		// 180 east is kept as it is rather than turned into 180 west.
		return (wrapped == -180.0 && longitude > 0) ? 180.0 : wrapped;
	}

	/** Web Mercator projection for the view's current centre, zoom and size. */
	private final class MercatorProjection implements Projection {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			double worldSize = worldSize(zoomLevel);
			double x = longitudeToWorldX(in.getLongitudeE6() / 1e6, worldSize)
					- longitudeToWorldX(centerLongitude, worldSize) + getWidth() / 2.0;
			double y = latitudeToWorldY(in.getLatitudeE6() / 1e6, worldSize)
					- latitudeToWorldY(centerLatitude, worldSize) + getHeight() / 2.0;
			if (out == null) {
				out = new Point();
			}
			out.set((int) Math.round(x), (int) Math.round(y));
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double worldSize = worldSize(zoomLevel);
			double worldX = longitudeToWorldX(centerLongitude, worldSize) + x - getWidth() / 2.0;
			double worldY = latitudeToWorldY(centerLatitude, worldSize) + y - getHeight() / 2.0;
			double latitude = clampLatitude(worldYToLatitude(worldY, worldSize));
			double longitude = worldXToLongitude(worldX, worldSize);
			return new GeoPoint((int) Math.round(latitude * 1e6), (int) Math.round(longitude * 1e6));
		}
	}
}
