/*
 * Runs once the location overlay reports its first fix, and animates the map to that position.
 */
package com.valteno.android.weatherradio.map;

import android.location.Location;

import com.google.android.maps.GeoPoint;

final class LastFixCenterTask implements Runnable {
    final WDTMapActivity activity;
    
    LastFixCenterTask(final WDTMapActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void run() {

        Location location = activity.locationOverlay.getLastFix();
        
        // GeoPoint takes integer microdegrees, and the cast truncates toward zero, so 37.7749301
        // becomes 37774930.
        int lat = (int) (location.getLatitude() * 1e6);
        int lon = (int) (location.getLongitude() * 1e6);
        
        GeoPoint geoPoint = new GeoPoint(lat, lon);
        activity.mapView.getController().animateTo(geoPoint);        
    }
}
