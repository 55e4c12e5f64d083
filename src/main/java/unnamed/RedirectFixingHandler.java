/*
 * Redirect handler that retries once when the Location header cannot be parsed as a URI. It
 * repairs the raw location with UrlFixer.fix, writes it back into the response header, and asks
 * the default handler again.
 */
package unnamed;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

final class RedirectFixingHandler extends DefaultRedirectHandler {

	@Override
	public final URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException
	{
		URI theUri;
		try
		{
			theUri = super.getLocationURI(response, context);
			return theUri;
		}
		catch (ProtocolException e)
		{
			// Only URI syntax failures are repaired. Any other protocol error is rethrown
			// unchanged.
			Throwable throwable = e.getCause();
			if (!(throwable instanceof URISyntaxException))
			{
				throw e;
			}
			
			// Retry with a repaired form of the malformed redirect location
			URISyntaxException urisyntaxexception = (URISyntaxException)throwable;
			String fixedLocation = UrlFixer.fix(urisyntaxexception.getInput());
			// A null from UrlFixer means no repair is available, so the original exception is
			// thrown.
			if (fixedLocation == null)
			{
				throw e;
			}
			else
			{
				owner.log.debug("Try fixed redirect location " + fixedLocation);
				// Overwriting the header is what lets the second super call read the repaired
				// value. If it still fails, that exception propagates.
				response.setHeader("location", fixedLocation);
				theUri = super.getLocationURI(response, context);
				return theUri;
			}
		}
	}

	final HttpClientHelper owner;

	RedirectFixingHandler(HttpClientHelper helper)
	{
		super();
		
		owner = helper;
	}
}
