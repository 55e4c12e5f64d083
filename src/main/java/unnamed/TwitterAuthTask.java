/*
 * Runs the two network steps of Twitter OAuth sign-in off the main thread. The first step builds a
 * signpost consumer and provider on the manager, fetches a request token, and sends the authorize
 * URL to manager.handler. The second step runs later with the browser's redirect intent. It trades
 * the oauth_verifier for an access token, saves the token and restores the manager's twitter
 * session. The consumer and provider from the first step must still be on the manager for the
 * second, because the request token lives in them.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Message;

import com.valteno.android.common.application.WDTBaseApplication;

import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import twitter4j.auth.AccessToken;

final class TwitterAuthTask extends AsyncTask {
    final TwitterManager manager;

TwitterAuthTask(TwitterManager manager) {
	this.manager = manager;
}

private String runAction(TwitterAction... actions) {
	String errorStr = null;

	// Only the first action is read; both callers in TwitterManager pass exactly one.
	switch (actions[0]) {
		case SEND_INTENT_FOR_GETTING_AUTH_URL :
			try {
				manager.oauthConsumer = new DefaultOAuthConsumer(manager.consumerKey, manager.consumerSecret);
				manager.oauthProvider = new DefaultOAuthProvider("https://api.twitter.com/oauth/request_token", "https://api.twitter.com/oauth/access_token", "https://api.twitter.com/oauth/authorize");
				String requestUrl = manager.oauthProvider.retrieveRequestToken(manager.oauthConsumer, manager.callbackUrl);
				// Sent as message what 0 with the URL as obj, to the handler given to
				// requestAuthUrl.
				Message.obtain(manager.handler, 0, requestUrl).sendToTarget();
			} catch (OAuthMessageSignerException e) {
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				e.printStackTrace();
			} catch (OAuthNotAuthorizedException e) {
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				e.printStackTrace();
			}
			break;

		case HANDLE_RESPONSE_FROM_WDT_BROWSER :
			// Without a browser intent this step does nothing. Any failure during the exchange
			// records twitterLoggedIn as false.
			if (manager.browserIntent != null) {
				String verifier = manager.browserIntent.getStringExtra("oauth_verifier");
				try{
				manager.oauthProvider.retrieveAccessToken(manager.oauthConsumer, verifier);
				AccessToken result = new AccessToken(manager.oauthConsumer.getToken(), manager.oauthConsumer.getTokenSecret());
				TwitterManager.storeAccessToken(result);
				manager.restoreSession();
				AppPreferences.putBoolPref(true, "twitterLoggedIn");
				} catch (Exception e) {
					AppPreferences.putBoolPref(false, "twitterLoggedIn");
					e.printStackTrace();
				}
			}
			
			break;

		default :
			break;
	}
	
	return errorStr;
}

@Override
protected final Object doInBackground(Object... params) {
	return runAction((TwitterAction[]) params);
}

@Override
protected final void onPostExecute(Object result) {
	String errorStr = (String) result;

	if (errorStr != null) {
		WDTBaseApplication.logDebug(errorStr);
	}
}}
