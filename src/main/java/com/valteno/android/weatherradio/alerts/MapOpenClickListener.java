/*
 * Opens the current conditions map for the alerts screen's location and then closes the alerts
 * screen. It passes the location, the isCurrentLocation flag and the string form of the activity's
 * getExtras() result as extras, under keys that start with the package name.
 */
package com.valteno.android.weatherradio.alerts;

import android.content.Intent;
import android.view.View;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;

final class MapOpenClickListener implements View.OnClickListener {
	final WDTLocationAlertsActivity activity;
	
	MapOpenClickListener(WDTLocationAlertsActivity activity) {
		this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String packageName = WDTBaseApplication.getInstance().getPackageName();
        Intent intent = new Intent(activity, WDTCurrentConditionsMapActivity.class);
        intent.putExtra(packageName + ".location", activity.location);
        intent.putExtra(packageName + ".isCurrentLocation", activity.isCurrentLocation);
        intent.putExtra(packageName + ".config", activity.getExtras().toString());
        // The custom fade below is used instead.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
        // This must follow startActivity so that the fade pair applies to this transition.
        activity.overridePendingTransition(R.anim.activity_alpha_open, R.anim.activity_alpha_close);
        // Finishing removes the alerts screen from the back stack, so Back from the map does not
        // return to it.
        activity.finish();
    }
}
