/*
 * Pull-to-refresh handler for the Facebook post list. It first stamps the list's last-updated
 * label with the current date and time in abbreviated form, then asks the shared FacebookManager
 * to fetch posts. Because the label is set before the fetch, it records when the refresh started,
 * not when data arrived.
 */
package com.valteno.android.weatherradio.facebook;

import android.text.format.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import unnamed.FacebookManager;

final class PullRefreshListener implements PullToRefreshBase.OnRefreshListener {
	final WDTFacebookActivity activity;
	
	PullRefreshListener(WDTFacebookActivity activity) {
		this.activity = activity;
		
	}

	@Override
	public final void onRefresh(PullToRefreshBase refreshView) {
		this.activity.listView.setLastUpdatedLabel(
				DateUtils.formatDateTime(this.activity.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL));
		FacebookManager.getInstance().fetchPosts();
	}
}
