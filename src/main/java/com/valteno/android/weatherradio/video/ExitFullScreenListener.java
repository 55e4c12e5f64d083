package com.valteno.android.weatherradio.video;

import android.view.View;

final class ExitFullScreenListener implements View.OnClickListener {
	final WDTMediaVideoListActivity activity;

	ExitFullScreenListener(WDTMediaVideoListActivity activity) {
		this.activity = activity;
	}

	@Override
	/**
	 * callback invoked when the exit full screen button is pressed
	 */
	public final void onClick(View v) {
		// Saves the position before the move, so onPrepared can seek back after videoView is
		// reattached.
		activity.savedPosition = activity.videoView.getCurrentPosition();
		activity.attachVideoListeners();
		activity.restoreInlineLayout();
	}
}
