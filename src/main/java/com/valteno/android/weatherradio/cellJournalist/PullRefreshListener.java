package com.valteno.android.weatherradio.cellJournalist;

import android.text.format.DateUtils;

import unnamed.AtomFeedLoader;

/**
 * Pull-to-refresh callback for the journalist grid.
 */
final class PullRefreshListener implements com.handmark.pulltorefresh.library.d {

	final WDTCellJournalistActivity activity;

	PullRefreshListener(WDTCellJournalistActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a() {
		// Show the time of this refresh
		activity.pullToRefreshGrid.a(DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
		
		// Force fetch
		AtomFeedLoader.getInstance().fetchFeed();
	}
}
