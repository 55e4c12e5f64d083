/*
 * Applies the outcome of Facebook authorization to the manager and forwards it to the manager's
 * current callback.
 */
package unnamed;

import com.facebook.android.FacebookError;

	final class LoginListener implements FacebookLoginListener {
	    final FacebookManager manager;

		LoginListener(FacebookManager manager) {
			this.manager = manager;
		}

		@Override
		public final void onLoggedIn() {
	        // loggedIn is set before polling starts, because startPolling does nothing without it.
	        // The token and expiry are then saved for login to restore next time.
	        manager.loggedIn = true;
	        manager.callback.onLoggedIn();
	        manager.startPolling();
			AppPreferences.putStringPref(manager.session.getAccessToken(), "FACEBOOK_ACCESS_TOKEN");
			AppPreferences.putLongPref(manager.session.getAccessExpires(), "FACEBOOK_ACCESS_EXPIRES");
			AppPreferences.commitPrefs();
		}

		@Override
		public final void onError(FacebookError facebookError) {
			manager.loggedIn = false;
			manager.callback.onError(facebookError.getMessage());
		}

		@Override
		public final void onError(FacebookException facebookException) {
			manager.loggedIn = false;
			manager.callback.onError(facebookException.getMessage());
		}

		@Override
		public final void onCancel() {
			manager.loggedIn = false;
			manager.callback.onCancel();
		}
	}
