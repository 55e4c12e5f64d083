/*
 * Shows the sidebar variant of the station branding image and turns touches on it into gestures.
 * Each constructor stores the context weakly and builds a GestureDetector around a
 * SidebarGestureListener, which reads contextRef and this view's parents. onMeasure sizes the
 * image to the slide button's width at a fixed aspect ratio.
 */
package com.valteno.android.weatherradio.branding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.WDTMediaBranding;
import com.valteno.android.weatherradio.sidebar.WDTSidebarButton;

import java.lang.ref.WeakReference;

import unnamed.AppPreferences;

/**
 * Encapsulates branding for the sidebar.
 */
public final class WDTSidebarBranding extends WDTMediaBranding {

    /**
     * This field is package-visible so SidebarGestureListener can read it on long press. The weak
     * reference does not keep the context alive.
     */
    WeakReference   contextRef;

    private GestureDetector gestureDetector;

    public WDTSidebarBranding( Context context ) {

        super( context );

        setupGestures( context );
    }

    public WDTSidebarBranding( Context context, AttributeSet attrs ) {

        super( context, attrs );

        setupGestures( context );
    }

    public WDTSidebarBranding( Context context, AttributeSet attrs, int defStyle ) {

        super( context, attrs, defStyle );

        setupGestures( context );
    }

    private void setupGestures( Context context ) {

        contextRef = new WeakReference( context );
        gestureDetector = new GestureDetector( context, new SidebarGestureListener( this ) );
    }

    @Override
    protected final String getBrandingUrl() {

        String appName = WDTBaseApplication.getInstance().getPackageName();

        // Sidebar branding image URL
        String stationId = AppPreferences.getStringPref( "MEDIA_STATION_ID" );

        // Unlike the alerts and video brandings, this file name has no @2x part: station id S
        // gives S_brand1.png.
        String imgUrl = String.format( "http://content.vendor.example/clients/vendor/%s/%s/%s_%s.png", appName, stationId, stationId, "brand1" );
        WDTBaseApplication.logDebugWithTag( "WDTSidebarBranding", "imgUrl: " + imgUrl );

        return imgUrl;
    }

    @Override
    protected final String getTimestampKey() {

        return "brandingSidebarLastUpdate";
    }

    @Override
    protected final String getFallbackUrl() {

        return "brand1.png";
    }

    @Override
    protected final void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {

        super.onMeasure( widthMeasureSpec, heightMeasureSpec );

        // Determine appropriate branding width and height based on button width
        int brandingWidth = (int)WDTSidebarButton.slideWidth;
        // Height keeps an 88:540 ratio, with integer truncation. A slide width of 540 gives 88,
        // and 300 gives 48, because 26400 / 540 = 48.88.
        int brandingHeight = brandingWidth * 88 / 540;
        // Setting the dimensions after super.onMeasure replaces whatever size the parent's measure
        // specs produced.
        this.setMeasuredDimension( brandingWidth, brandingHeight );
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        gestureDetector.onTouchEvent(event);
        // Returning true for every event, including the first down, keeps the rest of the gesture
        // coming to this view. The detector needs that to recognise flings and long presses.
        return true;
    }
}
