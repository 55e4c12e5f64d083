// Stands in for the URL loader of the FreeWheel ad SDK, used by the app's DelayedLoader. A load is
// a plain HTTP GET; its outcome goes to the loader's listener as an event ("URLLoader.Load.Complete"
// with the url, label, content type and body, or "URLLoader.Load.Error" with a message).
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;

public final class UrlLoader {
	final Logger log = Logger.getLogger(this);
	/** Set once a load has finished. */
	final AtomicBoolean loaded = new AtomicBoolean(false);
	/** The body of the last load. */
	String result;

	private final IEventListener listener;

	public UrlLoader(IEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Fetches request.url, fills in the request's content type and response body, and returns the
	 * body. An HTTP error status is thrown as an IOException.
	 */
	static String load(LoadRequest request, int timeoutMillis) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
		try {
			connection.setConnectTimeout(timeoutMillis);
			connection.setReadTimeout(timeoutMillis);
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + " for " + request.url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			request.contentType = connection.getContentType();
			request.responseBody = body.toString("UTF-8");
			return request.responseBody;
		} finally {
			connection.disconnect();
		}
	}

	void handleResult(String body, LoadRequest request) {
		HashMap data = new HashMap();
		data.put("url", request.url);
		data.put("label", request.label);
		data.put("contentType", request.contentType);
		data.put("body", body);
		dispatchEvent(new AdEvent("URLLoader.Load.Complete", data));
	}

	void dispatchEvent(IEvent event) {
		if (listener != null) {
			listener.run(event);
		}
	}
}
