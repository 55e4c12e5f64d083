// Stands in for the old Facebook Android SDK's FacebookError, which is not on Maven; LoginListener
// receives it. An error reported by Facebook.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
