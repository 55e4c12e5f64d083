/*
 * Turns Facebook request results into events for the manager's current callback. Any failure
 * becomes onError with the exception's message. A POSTS response is parsed into a batch that is
 * added to the front of manager.posts on the main thread, while a USERINFO response is stored
 * whole as manager.userInfo.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FacebookRequestListener implements FacebookRequestCallback {
    final FacebookManager manager;

FacebookRequestListener(FacebookManager manager) {
	this.manager = manager;
}

@Override
public final void onFileNotFound(FileNotFoundException fileNotFoundException) {
	FacebookCallback callback = manager.callback;
	callback.onError(fileNotFoundException.getMessage());
}

@Override
public final void onIOError(IOException ioException) {
	FacebookCallback callback = manager.callback;
	callback.onError(ioException.getMessage());
}

@Override
public final void onComplete(String response, Object state) {

	try {
		// process the response here
		JSONObject json = new JSONObject(response);

		// state is the RequestType given to the requester; enum constants are unique, so comparing
		// by identity is enough.
		if (state == RequestType.POSTS) {
			JSONArray posts = json.optJSONArray("data");
			final ArrayList batch = new ArrayList();

			if ((posts != null) && (posts.length() > 0)) {
				for (int i = 0; i < posts.length(); i++) {
					batch.add(posts.getJSONObject(i));
				}
				// The batch's first post is taken as the newest, so its created_time becomes the
				// since value of the next poll.
				JSONObject post = (JSONObject) batch.get(0);
				manager.since = post.getString("created_time");
			}

			// The batch is delivered even when it is empty, so the callback hears of every poll.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// New posts are inserted at the front, on the UI thread where the list reads
					// them, so index 0 stays the newest post.
					manager.posts.addAll(0, batch);
					manager.callback.onDataReceived(RequestType.POSTS, batch);
				}
			});
		} else if (state == RequestType.USERINFO) {
			manager.userInfo = json;
			// Unlike POSTS, this runs on the thread that delivered the response, not through the
			// main looper.
			manager.callback.onDataReceived((RequestType) state, null);
		}
	} catch (JSONException e) {
		FacebookCallback callback = manager.callback;
		callback.onError(e.getMessage());
		e.printStackTrace();
	}
}

@Override
public final void onMalformedUrl(MalformedURLException malformedUrlException) {
	FacebookCallback callback = manager.callback;
	callback.onError(malformedUrlException.getMessage());
}}
