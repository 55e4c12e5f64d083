/*
 * Turns a one-finger release on the map into a launch of WDTMapActivity, centred where this map
 * currently is. The settings for the new screen go in as a JSON string extra.
 */
package com.valteno.android.weatherradio.alerts;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.MapView;
import com.valteno.android.common.extras.SafeJsonObject;
import com.valteno.android.weatherradio.map.WDTMapActivity;

final class MapTouchListener implements View.OnTouchListener {
    final WDTCurrentConditionsMapActivity mapActivity;

    MapTouchListener(WDTCurrentConditionsMapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        boolean containsSingleTouch;
        // Determine if is a single touch action
        if ((event.getPointerCount() == 1) && (event.getAction() == MotionEvent.ACTION_UP)) {
            // Only ACTION_UP with a single pointer counts, so presses and moves never launch
            // anything.
            containsSingleTouch = true;
        } else {
           containsSingleTouch = false;
        }

        // Launch map on a single touch
        if (containsSingleTouch) {

            // Create extras bundle for launched activity
            MapView mapView = (MapView) view;
            // The centre is given in microdegrees, so latitude 37.5 arrives as 37500000.
            int lat = mapView.getMapCenter().getLatitudeE6();
            int lon = mapView.getMapCenter().getLongitudeE6();
            SafeJsonObject extras = new SafeJsonObject();
            // The ads value is copied from the activity's own extras, while zoom is always 12.
            extras.put("ads", mapActivity.getExtras().get("ads"));
            extras.put("isModal", true);
            extras.put("mapCenterLat", lat);
            extras.put("mapCenterLon", lon);
            extras.put("mapZoom", 12);

            // Prepare intent
            String pkg = mapActivity.getPackageName();
            Intent intent = new Intent(mapActivity, WDTMapActivity.class);
            intent.putExtra(pkg + ".config", extras.toString());

            // Launch
            mapActivity.startActivity(intent);
        }

        // Returning true consumes every touch, so the map view's own touch handling never runs and
        // the map cannot be panned.
        return true;
    }
}
