/*
 * Holds one shared Facebook session and polls the user's posts once logged in. login restores a
 * saved token and then authorizes if needed. LoginListener then marks loggedIn and calls
 * startPolling, whose Timer runs PollTask, and so fetchPosts, at once and every pollIntervalMs
 * after that. Each request carries since, which FacebookRequestListener advances to the newest
 * post's created_time, and results go to the callback last passed to login.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONObject;

public final class FacebookManager {
	
	private static FacebookManager instance;
	private static FacebookRequestListener listener;
	private static String[] permissions = new String[] { "offline_access", "publish_stream" };
	
	JSONObject userInfo;
	boolean loggedIn = false;
	private long pollIntervalMs = TimeUtils.millisPerMinute * 5;
	boolean polling = false;
	/**
	 * Empty until a non-empty batch arrives, then set to the created_time of that batch's first
	 * post.
	 */
	String since = "";
	FacebookCallback callback;
	ArrayList posts;
	FacebookSession session;
	
	private Timer timer;
	private String userId;
	
	private FacebookRequester requester;
	
	private FacebookManager (String appId, String userId) {
		session = new FacebookSession(appId);
		requester = new FacebookRequester(session);
		listener = new FacebookRequestListener(this);
		posts = new ArrayList();
		this.userId = userId;
	}
	
	/**
	 * Later calls return the first instance and ignore their arguments.
	 */
	public static FacebookManager init(String appId, String userId) {
		
		if (instance == null) {
			instance = new FacebookManager(appId, userId);
		}
		
		return instance;
	}
	
	public static FacebookManager getInstance() {
		return instance;
	}
	
	/**
	 * The hosting Activity must forward its results here so that an authorize started by login can
	 * finish.
	 */
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		session.handleActivityResult(requestCode, resultCode, data);
	}
	
	public final void login(Activity activity, FacebookCallback callback) {
		
		String token = AppPreferences.getPrefs().getString("FACEBOOK_ACCESS_TOKEN", null);
		long expires = AppPreferences.getPrefs().getLong("FACEBOOK_ACCESS_EXPIRES", 0);
		
		if (token != null) {
			session.setAccessToken(token);
		}
		if (expires != 0) {
			session.setAccessExpires(expires);
		}
		
		// Authorization runs when not yet marked logged in, even if the restored session is valid.
		// The callback is always the screen now asking, so its posts and errors reach it.
		this.callback = callback;
		if (!loggedIn || !session.isSessionValid()) {
			session.authorize(activity, permissions, new LoginListener(this));
		}
	}
	
	public final boolean isLoggedIn() {
		return loggedIn;
	}
	
	public final ArrayList getPosts() {
		return posts;
	}
	
	public final int getPostCount() {
		return posts.size();
	}
	
	public final String getPictureUrl() {
		// Null until a user id has been given.
		return userId != null ? "http://graph.facebook.com/" + userId + "/picture" : null;
	}
	
	public final void startPolling() {
		if (loggedIn && !polling) {
			timer = new Timer();
			timer.schedule(new PollTask(this), 0, pollIntervalMs);
			polling = true;
		}
	}
	
	public final void stopPolling() {
		if (polling) {
			// A cancelled Timer cannot be scheduled again, so startPolling makes a new one.
			timer.cancel();
			timer.purge();
		}
		polling = false;
	}
	
	public final void fetchPosts() {
		if (loggedIn) {
			Bundle params = new Bundle();
			params.putString("since", since);
			requester.request(userId + "/posts", params, listener, RequestType.POSTS);
		}
	}
}
