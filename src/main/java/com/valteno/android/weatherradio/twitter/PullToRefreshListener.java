package com.valteno.android.weatherradio.twitter;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Handles a pull-down on the tweet list. It stamps the pull label with the time of this pull and
 * then notifies the twitter manager.
 */
final class PullToRefreshListener implements PullToRefreshBase.OnRefreshListener {
    final WDTTwitterActivity activity;

    PullToRefreshListener(WDTTwitterActivity activity) {
        this.activity = activity;
    }

    @Override
	/**
     * When the list is pulled down, it sets the
	 * label of the pull down screen to the current
	 * date and time and notifies the twitter manager
	 */
    public final void onRefresh(PullToRefreshBase view) {
        // Abbreviated date and time of this pull.
        String label = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        activity.pullToRefreshList.setLastUpdatedLabel(label);
        activity.twitterManager.refreshNow();
    }
}
