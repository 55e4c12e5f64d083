// Stands in for the old Facebook Android SDK's AsyncFacebookRunner (com.facebook.android), which is
// not on Maven; the app names it unnamed.FacebookRequester. Each request is a GET of
// FacebookSession.GRAPH_URL + path with the parameters and the session's access token, made on its
// own thread; the body or the failure goes to the callback on that thread.
package unnamed;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public final class FacebookRequester {
	private final FacebookSession session;

	public FacebookRequester(FacebookSession session) {
		this.session = session;
	}

	public void request(final String graphPath, final Bundle parameters,
			final FacebookRequestCallback callback, final Object state) {
		new Thread("FacebookRequester") {
			@Override
			public void run() {
				try {
					callback.onComplete(get(graphPath, parameters), state);
				} catch (FileNotFoundException e) {
					callback.onFileNotFound(e);
				} catch (MalformedURLException e) {
					callback.onMalformedUrl(e);
				} catch (IOException e) {
					callback.onIOError(e);
				}
			}
		}.start();
	}

	private String get(String graphPath, Bundle parameters) throws IOException {
		StringBuilder url = new StringBuilder(FacebookSession.GRAPH_URL).append(graphPath).append('?');
		if (parameters != null) {
			for (String key : parameters.keySet()) {
				Object value = parameters.get(key);
				if (value != null) {
					url.append(encode(key)).append('=').append(encode(value.toString())).append('&');
				}
			}
		}
		if (session.getAccessToken() != null) {
			url.append("access_token=").append(encode(session.getAccessToken())).append('&');
		}
		url.append("format=json");
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		try {
			// An error status throws here, reaching onFileNotFound or onIOError; the SDK reads the
			// error stream and gives that body to onComplete.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private static String encode(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8");
	}
}
