// Stands in for the Facebook Android SDK 3.x's SessionTracker (com.facebook.internal), which is not
// on Maven; the app names it unnamed.FacebookSessionHelper. It follows one session (or, once that
// has closed, the active session: session null) from its creation on.
package unnamed;

import com.facebook.Session;

public class FacebookSessionHelper {
	/** The session followed; null follows the active session. */
	Session session;
	private boolean active;

	public FacebookSessionHelper(Session session) {
		this.session = session;
		this.active = true;
	}

	/** Whether state changes are still passed on. */
	boolean isActive() {
		return active;
	}

	/** The followed session has closed: follow the active session from now on. */
	void onSessionClosed() {
		session = null;
	}
}
