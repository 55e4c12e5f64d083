package com.valteno.android.weatherradio.alerts;

import android.view.View;
import android.widget.ExpandableListView;

final class ChildClickListener implements ExpandableListView.OnChildClickListener {
    final WDTCurrentConditionsMapActivity activity;

    ChildClickListener(WDTCurrentConditionsMapActivity paramWDTCurrentConditionsMapActivity) {
        this.activity = paramWDTCurrentConditionsMapActivity;
    }

    /**
     * Child taps run the same action as group taps and the toggle button, and count as handled.
     */
    public final boolean onChildClick(ExpandableListView paramExpandableListView, View paramView, int paramInt1, int paramInt2, long paramLong) {
        WDTCurrentConditionsMapActivity.toggleForecastDetails(this.activity);
        return true;
    }
}
