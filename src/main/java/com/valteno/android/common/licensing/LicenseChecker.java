package com.valteno.android.common.licensing;

import android.app.Activity;

/**
 * Runs the licence check for the screen that is coming to the front. Only one check runs at a
 * time: a new start drops the one before it, and stop drops the current one.
 */
public final class LicenseChecker {
	private static com.google.android.vending.licensing.LicenseChecker checker = null;

	/**
	 * Checks the licence for this screen; a refusal is shown over it.
	 */
	public static void start(final Activity activity) {
		// Drops any check still running, so only this screen's answer can be shown.
		stop();
		checker = new com.google.android.vending.licensing.LicenseChecker(activity);
		checker.checkAccess(new LicenseResultCallback(activity));
	}

	/**
	 * Ends the running check, if any; its answer is no longer shown.
	 */
	public static void stop() {
		if (checker != null) {
			// Its answer is no longer delivered once destroyed.
			checker.onDestroy();
			checker = null;
		}
	}
}
