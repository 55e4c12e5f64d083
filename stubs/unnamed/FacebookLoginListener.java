// Stands in for the old Facebook Android SDK's Facebook.DialogListener (com.facebook.android), which
// is not on Maven; the app names it unnamed.FacebookLoginListener. Told how a login ended, on the
// main thread.
package unnamed;

import com.facebook.android.FacebookError;

public interface FacebookLoginListener {
	void onLoggedIn();

	void onError(FacebookError error);

	void onError(FacebookException exception);

	void onCancel();
}
