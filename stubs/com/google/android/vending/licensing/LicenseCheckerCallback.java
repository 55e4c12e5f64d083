/*
 * Stand-in for the Google Play Licensing library (LVL) callback interface,
 * com.google.android.vending.licensing.LicenseCheckerCallback, which is not served by Maven.
 */
package com.google.android.vending.licensing;

/**
 * Receives the outcome of LicenseChecker.checkAccess.
 */
public interface LicenseCheckerCallback {
	/** The application may be used. */
	void allow(int reason);

	/** The application is not licensed to this user. */
	void dontAllow(int reason);

	/** The check could not be made (e.g. a bad setup). */
	void applicationError(int errorCode);
}
