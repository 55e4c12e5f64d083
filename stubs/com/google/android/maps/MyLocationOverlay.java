/*
 * Stand-in for com.google.android.maps.MyLocationOverlay of the Google Maps v1 add-on, which can't
 * be had: while enabled it takes fixes from the device's enabled location providers, keeps the
 * last one, draws it as a dot on the map, and runs the runnables waiting for the first fix.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager locationManager;
	private final MapView mapView;
	private final ArrayList<Runnable> firstFixRunnables = new ArrayList<Runnable>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Location lastFix;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		super();
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mapView = mapView;
		this.paint.setColor(Color.rgb(0x1E, 0x6F, 0xE0));
	}

	/**
	 * Starts listening to every enabled provider but the passive one.
	 * @return true when at least one provider is listened to
	 */
	public synchronized boolean enableMyLocation() {
		if (!this.enabled) {
			for (String provider : this.locationManager.getProviders(true)) {
				if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					try {
						this.locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
						this.enabled = true;
					} catch (SecurityException e) {
						// no permission for this provider: the others may still give fixes
					}
				}
			}
		}
		return this.enabled;
	}

	public synchronized void disableMyLocation() {
		this.locationManager.removeUpdates(this);
		this.enabled = false;
	}

	/**
	 * Runs the runnable on the first fix, or now if a fix is already known.
	 * @return true if it ran now
	 */
	public synchronized boolean runOnFirstFix(Runnable runnable) {
		if (this.lastFix != null) {
			runnable.run();
			return true;
		}
		this.firstFixRunnables.add(runnable);
		return false;
	}

	public synchronized Location getLastFix() {
		return this.lastFix;
	}

	@Override
	public void onLocationChanged(Location location) {
		ArrayList<Runnable> waiting;
		synchronized (this) {
			this.lastFix = location;
			waiting = new ArrayList<Runnable>(this.firstFixRunnables);
			this.firstFixRunnables.clear();
		}
		// Waiting runnables run on the main thread here; the add-on runs them on a thread of their
		// own.
		for (Runnable runnable : waiting) {
			runnable.run();
		}
		this.mapView.postInvalidate();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		Location fix = getLastFix();
		if (fix != null) {
			GeoPoint point = new GeoPoint((int) Math.round(fix.getLatitude() * 1e6), (int) Math.round(fix.getLongitude() * 1e6));
			Point pixel = mapView.getProjection().toPixels(point, null);
			// Only a fixed 8 dp dot is drawn; the add-on also shows the fix's accuracy circle.
			canvas.drawCircle(pixel.x, pixel.y, 8 * mapView.getResources().getDisplayMetrics().density, this.paint);
		}
	}
}
