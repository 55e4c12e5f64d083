/*
 * Maps-library version of the base activities. It shares ActivityHelper for config, sidebar, ads,
 * analytics and Back handling. onDestroy does its own teardown instead of the helper's: through
 * reflection it empties a static tile cache in the maps library and clears the context field of
 * MapActivity's mConfig object, then stops the license checker.
 */
package com.valteno.android.weatherradio.core;

import android.os.Bundle;

import com.google.android.maps.MapActivity;
import com.valteno.android.common.extras.SafeJsonObject;
import com.valteno.android.common.licensing.LicenseChecker;

import java.lang.reflect.Field;

public class WDTBaseMapActivity extends MapActivity {
    ActivityHelper activityHelper;

    public final void trackEvent(String event, SafeJsonObject data) {
        this.activityHelper.trackEvent(event, data);
    }

    public final SafeJsonObject getExtras() {
        return this.activityHelper.getExtras();
    }

    /**
     * MapActivity requires this override; false reports that no route is shown.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!this.activityHelper.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activityHelper = new ActivityHelper(this);
        this.activityHelper.loadConfig(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clear the map library's static tile cache and the context held by its config
        try {
            // The class is looked up by name because it is internal to the maps library. Any
            // lookup failure is swallowed and teardown continues.
            Field cacheField = Class.forName("com.google.googlenav.map.Tile").getDeclaredField("tileObjectCache");
            cacheField.setAccessible(true);
            // The field is static, so get takes null. Each slot is nulled, but the array itself
            // stays in place.
            Object[] o = (Object[]) cacheField.get(null);
            for (int i = 0; i < o.length; i++) {
                o[i] = null;
            }
        } catch (ClassNotFoundException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        try {
            // mConfig is private to MapActivity, so setAccessible is needed. The config's context
            // is cleared only when a config exists, and any failure is ignored.
            Field configField = MapActivity.class.getDeclaredField("mConfig");
            configField.setAccessible(true);
            Object config = configField.get(this);
            if (config != null) {
                Field contextField = config.getClass().getDeclaredField("context");
                contextField.setAccessible(true);
                contextField.set(config, null);
            }
        } catch (Exception e) {
        }
        LicenseChecker.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.activityHelper.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.activityHelper.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.activityHelper.stop();
    }
}
