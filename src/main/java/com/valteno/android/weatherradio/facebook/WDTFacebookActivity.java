/*
 * Shows a page's Facebook posts in a pull-to-refresh list, driven by the shared FacebookManager
 * singleton. onCreate initialises that manager with the configured app id and the page path from
 * the extras, then starts login with this activity as the FacebookCallback. Login, data and error
 * callbacks switch the login button and the status area (spinner plus text) between states. Post
 * counts reach the UI thread through ResultCountRunnable, and tapping a row opens the post in the
 * Facebook app or, failing that, in a browser. Polling runs only while the activity is resumed and
 * logged in.
 */
package com.valteno.android.weatherradio.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteno.android.common.extras.SafeJsonObject;
import com.valteno.android.weatherradio.core.WDTBaseListActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.FacebookCallback;
import unnamed.FacebookManager;
import unnamed.RequestType;

public class WDTFacebookActivity extends WDTBaseListActivity implements FacebookCallback {
	
	private ProgressBar emptyProgress;
	private TextView emptyText;
	WDTFacebookListViewAdapter adapter;
	PullToRefreshListView listView;
	private Button loginButton;

	/**
	 * With spin false the progress bar's visibility is left as it was, so it only changes the
	 * text.
	 */
	private void showStatus(String text, boolean spin) {
		if (spin) {
			this.emptyProgress.setVisibility(View.VISIBLE);	
		}
		this.emptyText.setText(text);
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the status area's layout space.
	 */
	private void hideStatus() {
		this.emptyProgress.setVisibility(View.INVISIBLE);
		this.emptyText.setText("");
	}
	
	private void showLoginButton() {
		findViewById(R.id.facebookLoginButton).setVisibility(View.VISIBLE);	
	}
	
	private void hideLoginButton() {
		findViewById(R.id.facebookLoginButton).setVisibility(View.GONE);	
	}
	
	final void startLogin() {		
		FacebookManager.getInstance().login(this,this);
	}

	@Override
	public final void onLoggedIn() {
		hideLoginButton();
		showStatus("Loading ...",true);
	}
	
	/**
	 * Runs on the UI thread through ResultCountRunnable. The adapter is refreshed only for a
	 * positive count, but onRefreshComplete is always called so a pull gesture never stays stuck
	 * in its refreshing state.
	 */
	public final void onPostsLoaded(int itemCount) {
		hideStatus();
		if(itemCount > 0) {
			adapter.notifyDataSetChanged();
		}
		listView.onRefreshComplete();
	}

	@Override
	public final void onDataReceived(RequestType type, Object result) {		
		// Only POSTS results with a non-null payload are handled; the payload is cast to ArrayList
		// and only its size goes to the UI thread.
		if(type == RequestType.POSTS) {
			if(result != null) {
				runOnUiThread(new ResultCountRunnable(this, ((ArrayList)result).size()));
			}
		}
	}

	/**
	 * Graph request errors arrive on the request's thread, so the status is shown on the UI thread.
	 */
	@Override
	public final void onError(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showStatus("Error: " + msg,false);
			}
		});
	}
	
	@Override
	public final void onCancel() {
		// A cancelled login brings the login button back so the user can retry.
		showLoginButton();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// The result is forwarded to FacebookManager after the base class has seen it.
		FacebookManager.getInstance().onActivityResult(requestCode,resultCode,data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.go.abclocal.kgo.android.weather.R.layout.activity_facebook);
		SafeJsonObject extras = getExtras();
		String title = extras.getString("name");
		String path = extras.getString("path");
		// A path such as "page/posts" becomes "page" before it is given to FacebookManager.init.
		if(path != null) {
			path = path.replace("/posts", "");
		}
		String appId = AppConfig.getString("facebookAppId");
		TextView titleBarText = (TextView)findViewById(R.id.sidebarContentTitle);
		titleBarText.setText(title);
		FacebookManager facebookSession = FacebookManager.init(appId, path);
		// Login starts before the status views and adapter are looked up.
		startLogin();
		emptyProgress = (ProgressBar) findViewById(R.id.emptyProgressBar);
		emptyText = (TextView) findViewById(R.id.emptyTextView);
		adapter = new WDTFacebookListViewAdapter(this);
		adapter.setNotifyOnChange(true);

		// With no posts yet the text "Loading..." is shown without the spinner; otherwise the
		// status area is cleared.
		if(facebookSession.getPostCount() == 0) {
			showStatus("Loading...",false);
		} else {
			hideStatus();
		}

		listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		listView.setShowIndicator(false);
		listView.setOnRefreshListener(new PullRefreshListener(this));        
		ListView actualListView = listView.getRefreshableView();
		actualListView.setAdapter(adapter);
		loginButton = (Button)findViewById(R.id.facebookLoginButton);
		loginButton.setOnClickListener(new FacebookLoginClickListener(this));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The pull-to-refresh list adds header rows that the position counts, so they are
		// subtracted; with one header, position 1 maps to post 0.
		int index = position-listView.getRefreshableView().getHeaderViewsCount();
		JSONObject post = adapter.getPost(index);
		try {
			String postId = post.getString("id");
			// An id such as "123_456" splits into "123", used as the owner, and "456", used as the
			// post number.
			String [] split = postId.split("_");
			
			Intent browserIntent;
			try {
				// try native
				getPackageManager().getPackageInfo("com.facebook.katana", 0);
				String facebookUrl = "fb://post/" + postId +"?owner="+split[0];
				browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
			} catch (Exception e) {
				String facebookUrl = "https://www.facebook.com/"+split[0]+"/posts/"+split[1];
				browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
			}
			startActivity(browserIntent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onPause() {
		FacebookManager facebookSession = FacebookManager.getInstance();
		// Polling is stopped before the base pause and restarted only in onResume, so it runs only
		// while the activity is in the foreground.
		facebookSession.stopPolling();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FacebookManager facebookSession = FacebookManager.getInstance();
		// When not logged in, the status is cleared so the "Loading" text does not remain next to
		// the login button.
		if(facebookSession.isLoggedIn()) {
			hideLoginButton();
			FacebookManager.getInstance().startPolling();
		} else {
			showLoginButton();
			hideStatus();
		}
	}
}
