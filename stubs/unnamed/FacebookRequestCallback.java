// Stands in for the old Facebook Android SDK's AsyncFacebookRunner.RequestListener
// (com.facebook.android), which is not on Maven; the app names it unnamed.FacebookRequestCallback.
// Told how a Graph request ended, on the request's own thread.
package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public interface FacebookRequestCallback {
	/** The response body, and the state object given with the request. */
	void onComplete(String response, Object state);

	void onIOError(IOException exception);

	void onFileNotFound(FileNotFoundException exception);

	void onMalformedUrl(MalformedURLException exception);
}
