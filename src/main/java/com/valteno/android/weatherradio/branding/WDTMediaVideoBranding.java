/*
 * Supplies the media-videos variant of WDTMediaBranding. It builds its address like the alerts
 * branding but uses the brand2 suffix and has its own timestamp key and fallback name. It also
 * consumes every touch event, so the image does not react to input.
 */
package com.valteno.android.weatherradio.branding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.WDTMediaBranding;

import unnamed.AppPreferences;

/**
 * Encapsulates branding for the media videos.
 */
public final class WDTMediaVideoBranding extends WDTMediaBranding {

    public WDTMediaVideoBranding( Context context ) {

        super( context );
    }

    public WDTMediaVideoBranding( Context context, AttributeSet attrs ) {

        super( context, attrs );
    }

    public WDTMediaVideoBranding( Context context, AttributeSet attrs, int defStyle ) {

        super( context, attrs, defStyle );
    }

    @Override
    protected final String getBrandingUrl() {

        String appName = WDTBaseApplication.getInstance().getPackageName();

        // Media Videos branding image URL
        String stationId = AppPreferences.getStringPref( "MEDIA_STATION_ID" );

        return String.format( "http://content.vendor.example/clients/vendor/%s/%s/%s_%s.png", appName, stationId, stationId, "brand2@2x" );
    }

    @Override
    protected final String getTimestampKey() {

        return "brandingMediaVideosLastUpdate";
    }

    @Override
    protected final String getFallbackUrl() {

        return "brand2.png";
    }

    // Ignore touch events for this branding
    @Override
    public final boolean dispatchTouchEvent( MotionEvent ev ) {
        // Returning true marks each event as handled without passing it to this view or its
        // children. Touches also do not reach views behind it.
        return true;
    }
}
