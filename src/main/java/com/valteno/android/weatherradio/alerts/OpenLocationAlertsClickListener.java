/*
 * Replaces this screen with WDTLocationAlertsActivity. It passes the location, the
 * current-location flag and the activity's config under package-prefixed keys.
 */
package com.valteno.android.weatherradio.alerts;

import android.content.Intent;
import android.view.View;

import com.go.abclocal.kgo.android.weather.R;

final class OpenLocationAlertsClickListener implements View.OnClickListener {

    final WDTCurrentConditionsMapActivity activity;

    OpenLocationAlertsClickListener(WDTCurrentConditionsMapActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        // Prepare intent
        String pkg = activity.getPackageName();
        Intent intent = new Intent(activity, WDTLocationAlertsActivity.class);
        intent.putExtra(pkg + ".location", activity.location);
        intent.putExtra(pkg + ".isCurrentLocation", activity.isCurrentLocation);
        intent.putExtra(pkg + ".config", activity.getExtras().toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Launch
        activity.startActivity(intent);
        // The fade transition is set right after startActivity, and finish then removes this
        // activity so Back does not return to it.
        activity.overridePendingTransition(R.anim.activity_alpha_open, R.anim.activity_alpha_close);
        activity.finish();
    }
}
