/*
 * Turns gestures on the sidebar branding image into actions. A leftward fling toggles the
 * sidebar's slide button. A long press opens the station's web address and records an analytics
 * event. The listener reaches the slide button through the branding view's parents, and it reaches
 * the context through the view's weak reference.
 */
package com.valteno.android.weatherradio.branding;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.extras.SafeJsonObject;
import com.valteno.android.weatherradio.sidebar.WDTSidebarButton;

import unnamed.AnalyticsManager;
import unnamed.AppIntents;
import unnamed.AppPreferences;
import unnamed.MediaConfig;

final class SidebarGestureListener extends GestureDetector.SimpleOnGestureListener {

    final WDTSidebarBranding branding;

    SidebarGestureListener( WDTSidebarBranding branding ) {
        super();
        this.branding = branding;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2,
                                 float velocityX, float velocityY) {

        // Only a negative horizontal velocity, which is a leftward fling, counts. Returning false
        // for other flings leaves them unhandled.
        final boolean swipe = velocityX < 0 ? true : false;
        if ( swipe ) {
            // A left swipe toggles the sidebar through its slide button
            WDTSidebarButton drawerButton =
                    (WDTSidebarButton) ((ViewGroup) branding.getParent().getParent()).findViewById( R.id.slideButton );

            drawerButton.toggle();
        }

        return swipe;
    }

    @Override
    public final void onLongPress( MotionEvent e ) {

        Context sidebarContext = (Context)branding.contextRef.get();

        String stationUrl = MediaConfig.getInstance().getStationUrl();
        if ( stationUrl != null ) {
            AppIntents.openUrl( sidebarContext, stationUrl );
        }

        // The event is tracked whether or not a station URL was available to open.
        SafeJsonObject properties = new SafeJsonObject();
        properties.put( "$brandingStationName",
                AppPreferences.getStringPref( "MEDIA_STATION_ID" ) );
        AnalyticsManager.getInstance().trackEvent( "brandingTapped", properties );
    }
}
