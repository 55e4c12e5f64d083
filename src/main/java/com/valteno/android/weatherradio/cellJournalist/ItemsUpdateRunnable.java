package com.valteno.android.weatherradio.cellJournalist;

import android.view.View;

import java.util.ArrayList;

/**
 * Applies a new entry list from the feed loader and refreshes the grid and empty-state text.
 */
final class ItemsUpdateRunnable implements Runnable {
	
	final WDTCellJournalistActivity activity;
	final ArrayList availableImages;
	
	public ItemsUpdateRunnable(WDTCellJournalistActivity activity, Object availableImages) {
		this.activity = activity;
		this.availableImages = (ArrayList)availableImages;
	}
	
	@Override
	public final void run() {
		// Replaced on the UI thread, just before the grid is told, so no layout sees the new list early.
		activity.items = availableImages;
		activity.adapter.notifyDataSetChanged();
		activity.emptyProgress.setVisibility(View.INVISIBLE);
		activity.emptyText.setText("");
		// After loading, an empty list shows "No Data" instead of the loading text.
		if(activity.items.size() == 0 ) activity.emptyText.setText("No Data" );
		activity.pullToRefreshGrid.onRefreshComplete();
	}
}
