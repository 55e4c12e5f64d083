/*
 * Supplies the media-alerts variant of WDTMediaBranding. It gives the base class the remote image
 * address, a key for this branding's timestamp and a fallback name. The address is built from the
 * app's package name and the stored station id.
 */
package com.valteno.android.weatherradio.branding;

import android.content.Context;
import android.util.AttributeSet;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.WDTMediaBranding;

import unnamed.AppPreferences;

/**
 * Encapsulates branding for the media alerts.
 */
public final class WDTMediaAlertsBranding extends WDTMediaBranding {

    public WDTMediaAlertsBranding( Context context ) {

        super( context );
    }

    public WDTMediaAlertsBranding( Context context, AttributeSet attrs ) {

        super( context, attrs );
    }

    public WDTMediaAlertsBranding( Context context, AttributeSet attrs, int defStyle ) {

        super( context, attrs, defStyle );
    }

    @Override
    protected final String getBrandingUrl() {

        String appName = WDTBaseApplication.getInstance().getPackageName();

        // Media Alerts branding image URL
        String stationId = AppPreferences.getStringPref( "MEDIA_STATION_ID" );

        return String.format( "http://content.vendor.example/clients/vendor/%s/%s/%s_%s.png", appName, stationId, stationId, "brand3@2x" );
    }

    @Override
    protected final String getTimestampKey() {

        return "brandingMediaAlertsLastUpdate";
    }

    @Override
    protected final String getFallbackUrl() {

        return "brand3.png";
    }
}
