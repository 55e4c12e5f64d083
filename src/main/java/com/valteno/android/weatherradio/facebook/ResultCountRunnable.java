/*
 * Carries a post count to the UI thread, where run hands it to the activity's onPostsLoaded;
 * onDataReceived posts it with runOnUiThread.
 */
package com.valteno.android.weatherradio.facebook;

final class ResultCountRunnable implements Runnable {
	final WDTFacebookActivity activity;
	int count = 0;
	
	public ResultCountRunnable(WDTFacebookActivity activity, int count) {
		this.activity = activity;
		this.count = count;
	}
	
	@Override
	public final void run() {
		this.activity.onPostsLoaded(this.count);
	}
}
