/*
 * Stand-in for the Google Play Licensing library (LVL) checker,
 * com.google.android.vending.licensing.LicenseChecker, which is not served by Maven.
 * The Play licensing service can't be had, so this stand-in always refuses: every check ends in
 * dontAllow(Policy.NOT_LICENSED). Nothing (key, setting or class) makes it allow.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks for the application's licence and reports the answer on the main thread.
 */
public class LicenseChecker {
	private final Handler handler;
	private boolean destroyed;

	public LicenseChecker(Context context) {
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Starts a check; the callback gets the answer on the main thread, unless onDestroy came first.
	 */
	public synchronized void checkAccess(final LicenseCheckerCallback callback) {
		// LVL itself calls back on a background thread, not the main one.
		handler.post(new Runnable() {
			public void run() {
				if (!destroyed) {
					callback.dontAllow(Policy.NOT_LICENSED);
				}
			}
		});
	}

	/**
	 * Drops any pending answer; the checker is not used again.
	 */
	public synchronized void onDestroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
	}
}
