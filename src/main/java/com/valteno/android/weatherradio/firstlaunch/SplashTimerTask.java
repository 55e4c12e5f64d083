package com.valteno.android.weatherradio.firstlaunch;

import java.util.TimerTask;

/**
 * Handle the task at the end of the splash 'activity'
 */
final class SplashTimerTask extends TimerTask {

	/**
	 * TimerTask holding the splash activity for continueLaunch.
	 */
	final WDTSplashActivity activity;
	
	SplashTimerTask(
			final WDTSplashActivity activity) {
		
		this.activity = activity;
	}
	

	@Override
	public final void run() {

		// Runs on the Timer's background thread; the launch, which may show a dialog, runs on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WDTSplashActivity.continueLaunch(activity);
			}
		});
	}		
}
