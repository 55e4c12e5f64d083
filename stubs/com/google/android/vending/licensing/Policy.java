/*
 * Stand-in for the Google Play Licensing library (LVL) Policy reason codes,
 * com.google.android.vending.licensing.Policy, which is not served by Maven.
 */
package com.google.android.vending.licensing;

/**
 * Reason codes handed to LicenseCheckerCallback.
 */
public interface Policy {
	/** The user is licensed to use the application. */
	int LICENSED = 0x0100;

	/** The user is not licensed to use the application. */
	int NOT_LICENSED = 0x0231;
}
