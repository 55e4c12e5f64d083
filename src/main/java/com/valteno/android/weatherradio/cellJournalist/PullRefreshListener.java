/*
 * Handles the grid's pull-to-refresh gesture. It stamps the refresh label with the current date
 * and time, then asks the shared feed loader to fetch. The result comes back through the
 * activity's observer update, and the ItemsUpdateRunnable it posts ends the refresh animation.
 */
package com.valteno.android.weatherradio.cellJournalist;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import unnamed.AtomFeedLoader;

final class PullRefreshListener implements PullToRefreshBase.OnRefreshListener {

	final WDTCellJournalistActivity activity;

	PullRefreshListener(WDTCellJournalistActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh(PullToRefreshBase refreshView) {
		// Show the time of this refresh
		activity.pullToRefreshGrid.setLastUpdatedLabel(DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
		
		// Force fetch
		AtomFeedLoader.getInstance().fetchFeed();
	}
}
