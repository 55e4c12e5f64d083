package com.valteno.android.weatherradio.cellJournalist;

import android.view.View;

import java.util.ArrayList;

/**
 * Applies a new entry list from the feed loader and refreshes the grid and empty-state text.
 */
final class ItemsUpdateRunnable implements Runnable {
	
	final WDTCellJournalistActivity activity;
	
	public ItemsUpdateRunnable(WDTCellJournalistActivity activity, Object availableImages) {
		this.activity = activity;
		// Replaced in the constructor, which runs on the observer's thread, before the runnable is
		// posted.
		this.activity.items = (ArrayList)availableImages;
	}
	
	@Override
	public final void run() {
		activity.adapter.notifyDataSetChanged();
		activity.emptyProgress.setVisibility(View.INVISIBLE);
		activity.emptyText.setText("");
		// After loading, an empty list shows "No Data" instead of the loading text.
		if(activity.items.size() == 0 ) activity.emptyText.setText("No Data" );
		activity.pullToRefreshGrid.onRefreshComplete();
	}
}
