// Stands in for the Facebook Android SDK 3.x (com.facebook), which is not on Maven: a login session
// whose state changes go to StatusCallbacks.
package com.facebook;

public class Session {
	/** Told of each change of a session's state. */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}
}
