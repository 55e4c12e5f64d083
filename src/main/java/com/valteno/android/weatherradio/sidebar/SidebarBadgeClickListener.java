package com.valteno.android.weatherradio.sidebar;

import android.view.View;

import com.valteno.android.common.gui.listAdapters.SectionedListAdapter;
import com.valteno.android.weatherradio.gui.WDTLocationAlertBadgeButton;

/**
 * Handles taps on a sidebar row's badge button and opens either the row's own activity or the
 * alerts screen for that row's location.
 */
final class SidebarBadgeClickListener implements View.OnClickListener {
    /**
     * The list whose adapter maps the badge's row index to a sidebar item.
     */
    final WDTSidebarListView listView;

    SidebarBadgeClickListener(WDTSidebarListView view) {
        listView = view;
    }

    @Override
    public final void onClick(View view) {
        // Select the tapped list item
        final int selectedRow = ((WDTLocationAlertBadgeButton) view.getParent()).getLevel();
        // The selection is saved before the item lookup, so it is recorded even when no item
        // exists at that row.
        WDTSidebarListView.saveSelection(selectedRow);
        // The adapter must be a SectionedListAdapter; the row index is looked up among its section
        // items.
        final SidebarItem item = (SidebarItem) ((SectionedListAdapter) this.listView.getAdapter()).getSectionItem(selectedRow);

        // A null item means nothing is launched for the tap.
        if (item != null) {
            // Check if sidebar item has a location associated with it
            if (!item.hasLocation()) {
                // No location, launch activity normally
                WDTSidebarListView.onRowClicked(this.listView, selectedRow);
            } else {
                // Location item, load its alerts
                WDTSidebarListView.launchItem(this.listView, item, "com.valteno.android.weatherradio.alerts.WDTLocationAlertsActivity");
            }
        }
    }
}
