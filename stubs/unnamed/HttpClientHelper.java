// Stands in for the HTTP client helper of the FreeWheel ad SDK (built like Android's
// AndroidHttpClient), used by the app's ConfiguredHttpClient, RedirectFixingHandler and
// ThreadHttpGuard.
package unnamed;

import org.apache.http.HttpRequestInterceptor;

public final class HttpClientHelper {
	/** Per thread: Boolean.TRUE forbids HTTP requests made on that thread. */
	static final ThreadLocal httpForbidden = new ThreadLocal();

	/** Added to every client's request processor; refuses requests on threads that forbid them. */
	static final HttpRequestInterceptor requestGuard = new ThreadHttpGuard();

	final Logger log = Logger.getLogger(this);
}
