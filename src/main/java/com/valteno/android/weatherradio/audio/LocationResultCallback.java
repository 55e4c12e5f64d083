/*
 * A callback that receives a forecast together with the location it belongs to.
 */
package com.valteno.android.weatherradio.audio;

import com.valteno.android.common.locationAndSearch.WDTLocation;

import unnamed.VoiceForgeForecast;

public abstract interface LocationResultCallback
{
  public abstract void onLocationResult(VoiceForgeForecast forecast, WDTLocation location);
}
