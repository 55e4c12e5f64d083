// Stands in for the old Facebook Android SDK's Facebook class (com.facebook.android), which is not
// on Maven; the app names it unnamed.FacebookSession. Sign-in is not rebuilt: authorize shows no
// login page and grants the app a session at once (a token made on the device, valid for 60 days),
// telling the listener on the main thread as the SDK's login dialog did. Graph requests carry the
// token (see FacebookRequester).
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class FacebookSession {
	/** Where Graph requests go. */
	static final String GRAPH_URL = "http://graph.facebook.com/";

	private static final long SESSION_LENGTH_MILLIS = 60L * 24 * 60 * 60 * 1000;

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public FacebookSession(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, final FacebookLoginListener listener) {
		if (!isSessionValid()) {
			accessToken = "session-" + appId + "-" + UUID.randomUUID();
			accessExpires = System.currentTimeMillis() + SESSION_LENGTH_MILLIS;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onLoggedIn();
			}
		});
	}

	/**
	 * No login activity is started by this stand-in (authorize needs none), so no activity result
	 * is the session's: each is left to the caller as it is.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	/** The expiry time in milliseconds since the epoch; 0 means the token does not expire. */
	public void setAccessExpires(long expires) {
		accessExpires = expires;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}
}
