/*
 * Caches the subviews of one forecast row so binding skips findViewById. Daily rows fill minTemp
 * and tempSlash, and hourly rows fill windIcon and windSpeed.
 */
package com.valteno.android.weatherradio.alerts;

import android.widget.ImageView;
import android.widget.TextView;

final class ForecastViewHolder {

    final ForecastListAdapter adapter;


    ForecastViewHolder(ForecastListAdapter adapter) {
        this.adapter = adapter;
    }

    TextView title;
    ImageView icon;
    TextView pop;
    TextView maxTemp;
    TextView minTemp;
    ImageView windIcon;
    TextView windSpeed;
    TextView tempSlash;
}
