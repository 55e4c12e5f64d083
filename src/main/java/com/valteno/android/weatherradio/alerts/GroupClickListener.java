/*
 * Turns any group click into a call to the activity's static toggleForecastDetails. It returns
 * true, which stops the list from expanding or collapsing that group itself.
 */
package com.valteno.android.weatherradio.alerts;

import android.view.View;
import android.widget.ExpandableListView;

final class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    final WDTCurrentConditionsMapActivity activity;

    GroupClickListener(WDTCurrentConditionsMapActivity activity) {
        this.activity = activity;
    }

    public final boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        WDTCurrentConditionsMapActivity.toggleForecastDetails(this.activity);
        return true;
    }
}
