/*
 * Downloads the manager's feed URL, stores either the parsed closings or an error message on the
 * manager, then notifies its observers; nothing runs while the poller is paused or no URL is set.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;

import com.valteno.android.common.networking.WebRequest;

final class FeedFetchTask implements Runnable {
	final SchoolClosingsManager manager;
	
	@Override
	public final void run() {
		if (!manager.poller.isPaused() && manager.feedUrl != null) {
			// Cleared first so a successful fetch leaves no stale error behind.
			manager.errorMessage = null;
			
			WebRequest request = new WebRequest(manager.feedUrl);
			final byte[] response = request.performRequest();
			
			// Only HTTP 200 with a body counts; anything else takes the error branch.
			boolean success = request.getResponseCode() == HttpURLConnection.HTTP_OK && response != null;
			
			if (success) {
				final ByteArrayInputStream is =
						new ByteArrayInputStream(response);
				manager.closings = manager.parseFeed(is);
			}
			else { manager.errorMessage = request.getException().toString(); }
			// Paused is checked again because polling may have paused during the request.
			if (!manager.poller.isPaused()) {
				manager.setChanged();
				manager.notifyObservers();
			}
		}
	}

	FeedFetchTask(SchoolClosingsManager schoolClosingsManager) {
		manager = schoolClosingsManager;
	}
}
