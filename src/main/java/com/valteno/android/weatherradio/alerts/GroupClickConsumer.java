/*
 * Swallows every group click by returning true, so the ExpandableListView neither expands nor
 * collapses the group by itself.
 */
package com.valteno.android.weatherradio.alerts;

import android.view.View;
import android.widget.ExpandableListView;

final class GroupClickConsumer implements ExpandableListView.OnGroupClickListener {
    final WDTCurrentConditionsMapActivity activity;

    GroupClickConsumer(WDTCurrentConditionsMapActivity activity) {
        this.activity = activity;
    }

    public final boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        return true;
    }
}
