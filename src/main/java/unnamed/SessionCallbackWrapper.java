/*
 * Session status callback that forwards to a wrapped callback only while the owning helper is
 * active. It also tells the helper whenever that helper's own session reports a closed state.
 */
package unnamed;

import com.facebook.Session;
import com.facebook.SessionState;

final class SessionCallbackWrapper implements Session.StatusCallback {

	public SessionCallbackWrapper(FacebookSessionHelper helper, Session.StatusCallback call)
	{
		super();
		owner = helper;
		delegate = call;
	}

	@Override
	public final void call(Session session, SessionState state, Exception exceptioncaught)
	{
		if (delegate != null && owner.isActive())
		{
			delegate.call(session, state, exceptioncaught);
		}
		// The owner is told when its own session has closed.
		if (session == owner.session && state.isClosed())
		{
			owner.onSessionClosed();
		}
	}
	
	final FacebookSessionHelper owner;
	private final Session.StatusCallback delegate;
}
