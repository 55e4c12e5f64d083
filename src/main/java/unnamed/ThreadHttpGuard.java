/*
 * HTTP request interceptor that stops a request with a RuntimeException when
 * HttpClientHelper.httpForbidden holds true.
 */
package unnamed;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

final class ThreadHttpGuard implements HttpRequestInterceptor {
	@Override
	public final void process(HttpRequest request, HttpContext context)
	{
		// A null value counts as allowed, and checking it first avoids unboxing null.
		if (HttpClientHelper.httpForbidden.get() != null && ((Boolean)HttpClientHelper.httpForbidden.get()).booleanValue())
		{
			throw new RuntimeException("This thread forbids HTTP requests");
		}
	}
}
