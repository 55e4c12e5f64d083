/*
 * Apache HttpClient client tied to an HttpClientHelper. It adds HttpClientHelper.requestGuard to
 * every request processor it builds. Each request gets a fresh context holding the client's auth
 * schemes, cookie specs and credentials provider.
 */
package unnamed;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;

final class ConfiguredHttpClient extends DefaultHttpClient {

	final HttpClientHelper owner;

	ConfiguredHttpClient(HttpClientHelper helper, ClientConnectionManager clientconnectionmanager, HttpParams httpparams)
	{
		super(clientconnectionmanager, httpparams);
		
		owner = helper;
	}

	@Override
	protected final BasicHttpProcessor createHttpProcessor()
	{
		BasicHttpProcessor httpprocessorbuilder = super.createHttpProcessor();
		// The interceptor is added after the default ones from super, so it runs on every request
		// this client sends.
		httpprocessorbuilder.addInterceptor(HttpClientHelper.requestGuard);
		return httpprocessorbuilder;
	}

	@Override
	protected final HttpContext createHttpContext()
	{
		// A new context per call keeps attributes from leaking between requests. Only the three
		// attributes below are set in it.
		HttpContext httpcontext = new BasicHttpContext();
		httpcontext.setAttribute("http.authscheme-registry", getAuthSchemes());
		httpcontext.setAttribute("http.cookiespec-registry", getCookieSpecs());
		httpcontext.setAttribute("http.auth.credentials-provider", getCredentialsProvider());
		return httpcontext;
	}

	
}
