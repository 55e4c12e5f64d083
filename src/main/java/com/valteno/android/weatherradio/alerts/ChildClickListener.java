/*
 * Sends each child-row click in the forecast list to the activity's static toggleForecastDetails,
 * whichever row was tapped. It returns true so the list treats the click as handled.
 */
package com.valteno.android.weatherradio.alerts;

import android.view.View;
import android.widget.ExpandableListView;

final class ChildClickListener implements ExpandableListView.OnChildClickListener {
    final WDTCurrentConditionsMapActivity activity;

    ChildClickListener(WDTCurrentConditionsMapActivity activity) {
        this.activity = activity;
    }

    public final boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        WDTCurrentConditionsMapActivity.toggleForecastDetails(this.activity);
        return true;
    }
}
