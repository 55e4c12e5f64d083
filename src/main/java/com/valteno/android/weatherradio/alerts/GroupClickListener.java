package com.valteno.android.weatherradio.alerts;

import android.view.View;
import android.widget.ExpandableListView;

final class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    final WDTCurrentConditionsMapActivity activity;

    GroupClickListener(WDTCurrentConditionsMapActivity paramWDTCurrentConditionsMapActivity) {
        this.activity = paramWDTCurrentConditionsMapActivity;
    }

    /**
     * Any group tap runs the same activity action as the toggle button. Returning true stops the
     * default expand or collapse.
     */
    public final boolean onGroupClick(ExpandableListView paramExpandableListView, View paramView, int paramInt, long paramLong) {
        WDTCurrentConditionsMapActivity.toggleForecastDetails(this.activity);
        return true;
    }
}
