package unnamed;

import com.facebook.Session;

final class SessionCallbackWrapper implements com.facebook.bl {

	public SessionCallbackWrapper(FacebookSessionHelper helper, com.facebook.bl call)
	{
		owner = helper;
		super();
		delegate = call;
	}

	@Override
	public final void a(Session session, com.facebook.bq state, Exception exceptioncaught)
	{
		// The wrapped callback runs only while the owner is active.
		if (delegate != null && owner.isActive())
		{
			delegate.a(session, state, exceptioncaught);
		}
		// The owner is told the session is ready only for its own session and when the state
		// reports true.
		if (session == owner.session && state.b())
		{
			owner.onSessionReady();
		}
	}
	
	final FacebookSessionHelper owner;
	private final com.facebook.bl delegate;
}
