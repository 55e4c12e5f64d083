/*
 * Keeps one shared Twitter client, its sign-in state and a newest-first list of tweets from a
 * user's timeline or a named list, and notifies Observers when these change. Sign-in runs through
 * requestAuthUrl and then handleBrowserResponse, which ends in restoreSession; restoreSession can
 * also be called alone to reuse tokens saved in preferences. A PeriodicTaskRunner runs
 * TwitterRefreshTask and is created paused, so nothing polls until startRefresh. setScreenName or
 * setListSource chooses the source and clears what the old source gathered.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Observable;

import com.valteno.android.common.extras.PeriodicTaskRunner;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.UserList;
import twitter4j.auth.AccessToken;

public final class TwitterManager extends Observable {
	
	/**
	 * Cap kept by trimTweets; tweets beyond it are dropped from the end.
	 */
	public static int MAX_STORED_TWEETS = 1000;
	public static int PAGE_SIZE = 50;
	public static int RETRY_DELAY = 150;
	public static int TIMEOUT = 350;
	public static int REFRESH_INTERVAL = 30;
	private static TwitterManager instance;
	/**
	 * Newest first: refresh results are inserted at index 0.
	 */
	public ArrayList tweets;
	Twitter twitter;
	String consumerKey;
	String consumerSecret;
	String screenName;
	private TwitterRefreshTask refreshTask;
	PeriodicTaskRunner refresher;
	private boolean loggedIn;
	String callbackUrl;
	int hourlyLimit;
	/**
	 * Id of the newest tweet held, or 0 when there is none; refresh then asks only for tweets
	 * after it.
	 */
	long sinceId;
	/**
	 * 0 means not yet resolved from listSlug, so the next refresh looks the list up.
	 */
	int listId;
	int remainingHits;
	OAuthProvider oauthProvider;
	OAuthConsumer oauthConsumer;
	// Browser intent
	Intent browserIntent;
	// Handler
	Handler handler;
	// List slug
	String listSlug;
	
	private TwitterManager() {
		long refreshInterval = TimeUtils.millisPerMinute * 5;
		tweets = new ArrayList();
		loggedIn = false;
		consumerKey = AppConfig.getString("twitterConsumerKey");
		consumerSecret = AppConfig.getString("twitterConsumerSecret");
		String callbackHost = ResourceUtils.getStringByName("twitterCallbackUrlHost");
		callbackUrl = "callback://" + callbackHost;
		sinceId = 0;
		listId = 0;
		remainingHits = 0;
		hourlyLimit = 0;
		twitter = (new TwitterFactory()).getInstance();
		refreshTask = new TwitterRefreshTask(this);
		refresher = new PeriodicTaskRunner(refreshTask, refreshInterval, 10000);
		// Paused from the start, so no poll runs until startRefresh.
		refresher.pause();
	}
	
	/**
	 * Written with commit, which is synchronous, so restoreSession can read the pair at once.
	 */
	static void storeAccessToken(AccessToken token) {
		SharedPreferences.Editor editor = AppPreferences.getPrefs().edit();
		editor.putString("TWITTER_ACCESS_TOKEN", token.getToken());
		editor.putString("TWITTER_ACCESS_SECRET", token.getTokenSecret());
		editor.commit();
	}
	
	/**
	 * Synchronized so that concurrent first calls still build only one instance.
	 */
	public static synchronized TwitterManager getInstance() {
		if (instance == null) {
			instance = new TwitterManager();
		}
		return instance;
	}
	
	// Lets TwitterRefreshTask mark a change before notifying, as setChanged is protected in Observable.
	@Override
	protected synchronized void setChanged() {
		super.setChanged();
	}
	
	/**
	 * Resetting sinceId makes the next poll fetch the latest page again instead of only newer
	 * tweets.
	 */
	public final void clearTweets() {
		sinceId = 0;
		listId = 0;
		tweets.clear();
	}
	
	public final void handleBrowserResponse(Intent intent) {
		// Complete the authentication with the response returned by the browser
		browserIntent = intent;
		(new TwitterAuthTask(this)).execute(new TwitterAction[] { TwitterAction.HANDLE_RESPONSE_FROM_WDT_BROWSER });
	}
	
	public final void requestAuthUrl(Handler hndl) {
		// Get the auth url which we can then send to a browser
		handler = hndl;
		(new TwitterAuthTask(this)).execute(new TwitterAction[] { TwitterAction.SEND_INTENT_FOR_GETTING_AUTH_URL });
	}
	
	public final void setScreenName(String screen) {
		// Throws if screen is null; an unchanged name with no list set triggers no refresh. A new
		// source starts afresh, without the old one's tweets, list or since id.
		if (!screen.equals(screenName) || listSlug != null) {
			clearTweets();
			listSlug = null;
			screenName = screen;
			if (refresher != null && !refresher.isPaused()) {
				refresher.startIfIdle();
			}
		}
	}
	
	public final void setListSource(String list, String screen) {
		// A change of the list or of the screen name applies, and the new source starts afresh.
		if (!list.equals(listSlug) || !screen.equals(screenName)) {
			clearTweets();
			listSlug = list;
			screenName = screen;
			if (refresher != null && !refresher.isPaused()) {
				refresher.startIfIdle();
			}
		}
	}
	
	public final ArrayList getTweets() {
		// A shallow copy: callers can change the list without touching tweets, but they share the
		// tweet objects.
		return (ArrayList) tweets.clone();
	}
	
	public final int getHourlyLimit() {
		return hourlyLimit;
	}
	
	public final int getRemainingHits() {
		return remainingHits;
	}
	
	/**
	 * Removes from the end, where the oldest tweets are. For example, with 1003 tweets and a cap
	 * of 1000, indexes 1002, 1001 and 1000 are dropped.
	 */
	public final void trimTweets() {
		if (tweets.size() <= MAX_STORED_TWEETS) {
			return;
		}
		for (int x = tweets.size() - 1; x >= MAX_STORED_TWEETS; x--) {
			tweets.remove(x);
		}
	}
	
	/**
	 * Slugs are matched ignoring case. If none matches, listId stays 0; if several match, the last
	 * one wins.
	 */
	public final void resolveListId() {
		try {
			for (UserList list : (Iterable<UserList>) twitter.getAllUserLists(screenName)) {
				if (list.getSlug().equalsIgnoreCase(listSlug)) {
					listId = list.getId();
				}
			}
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}
	
	public final void startRefresh() {
		refresher.resume();
	}
	
	public final void stopRefresh() {
		refresher.pause();
	}
	
	/** Polls at once, unless a poll is already running. */
	public final void refreshNow() {
		refresher.startIfIdle();
	}
	
	/**
	 * Both the saved token and the secret must be non-empty; otherwise loggedIn becomes false and
	 * observers hear nothing. On success a new client with the consumer key and the token replaces
	 * twitter, and observers are notified with a null argument.
	 */
	public final void restoreSession() {
		AccessToken token = null;
		SharedPreferences prefs = AppPreferences.getPrefs();
		String accessToken = prefs.getString("TWITTER_ACCESS_TOKEN", "");
		String accessSecret = prefs.getString("TWITTER_ACCESS_SECRET", "");
		
		if (accessToken != null && accessSecret != null && !"".equals(accessSecret) && !"".equals(accessToken)) {
			token = new AccessToken(accessToken, accessSecret);
		}
		
		if (token == null) {
			loggedIn = false;
		} else {
			twitter = (new TwitterFactory()).getInstance();
			twitter.setOAuthConsumer(consumerKey, consumerSecret);
			twitter.setOAuthAccessToken(token);
			loggedIn = true;
			setChanged();
			notifyObservers(null);
		}
	}
	
	public final boolean isLoggedIn() {
		return loggedIn;
	}
}
