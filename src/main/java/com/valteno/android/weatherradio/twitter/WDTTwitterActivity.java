/*
 * Shows tweets held by the shared TwitterManager in a pull-to-refresh list and reacts to its
 * observer notifications. onCreate configures the manager's source from the extras and registers
 * as observer; onResume restores the session and starts refreshing, and onPause stops it. Each
 * notification is moved to the UI thread by UpdateRunnable, which merges new statuses and calls
 * refreshView to trim, redraw and possibly prompt for login. Login goes through an authentication
 * URL opened for a result, and the returned intent is handed back to the manager.
 */
package com.valteno.android.weatherradio.twitter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteno.android.common.extras.SafeJsonObject;
import com.valteno.android.weatherradio.core.WDTBaseListActivity;
import com.valteno.android.weatherradio.rss.WDTRSSWebViewActivity;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import twitter4j.Status;
import twitter4j.URLEntity;

import unnamed.MediaConfig;
import unnamed.Strings;
import unnamed.TwitterManager;

/**
 * Displays a list of tweets from a specified twitter user
 * or list.
 * <p>
 * The details of each tweet and its user are
 * bound to the list using the {@link TweetAdapter}.
 */
public class WDTTwitterActivity extends WDTBaseListActivity implements Observer  {
    TwitterManager twitterManager;
    PullToRefreshListView pullToRefreshList;
    /**
     * Reassigned in onCreate to the list from the manager; the adapter is built on that same
     * object, so edits here are what the list displays.
     */
    ArrayList statuses = new ArrayList();
    Button loginButton;
    /**
     * Used to hold the dialog in which we display the links of a tweet
     */
    Dialog urlDialog;
    private TweetAdapter adapter;
    private LinearLayout urlButtonsLayout;
    private ProgressBar emptyProgress;
    private TextView emptyText;
    /**
     * One listener serves the login button and every link button in the URL dialog; it tells them
     * apart by comparing against loginButton.
     */
    View.OnClickListener clickListener = new TwitterClickListener(this);

	/**
	 * Request code matched in onActivityResult to recognise the authentication screen's result.
	 */
	public static int LOGIN_REQUEST_CODE = 1;

    /**
     * Opens up given url in the RSS web view
     */
    final void openUrl(String url)  {
        Intent linkIntent = new Intent(this, WDTRSSWebViewActivity.class );
        linkIntent.putExtra("title", "Twitter" );
        linkIntent.putExtra("url", url );
        startActivity(linkIntent);
    }

    /**
     * Forces update to login button, by checking if the user is logged in
     */
    final void updateLoginButton() {
        if(twitterManager.isLoggedIn()) {
            loginButton.setVisibility(View.GONE);
        } else {
            loginButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used to paint the list with no loading indication, and to ask the
     * user to log in when few requests remain
     */
    public final void refreshView() {
        // Clears the loading indicator and ends any pull-to-refresh animation before rebinding.
        emptyProgress.setVisibility(View.INVISIBLE);
        emptyText.setText("");
        pullToRefreshList.onRefreshComplete();
        if(statuses.size() > twitterManager.MAX_STORED_TWEETS) {
        	// Trims from the end, where the oldest tweets sit since new ones are prepended: with N
        	// = MAX_STORED_TWEETS and N+3 items, indices N+2, N+1 and N are removed, leaving the
        	// first N.
        	for(int i = statuses.size() - 1;i >= twitterManager.MAX_STORED_TWEETS;i--) {
        		statuses.remove(i);
        	}
        }
        adapter.notifyDataSetChanged();
        // refreshView runs on every manager update, so this dialog comes back on each refresh
        // while remaining hits stay below the threshold. A logged-in user is not asked: the limits
        // kept from the last refresh are still the unsigned ones right after login.
        if(!twitterManager.isLoggedIn() && twitterManager.getHourlyLimit() != TwitterManager.TIMEOUT) {
            if(twitterManager.getRemainingHits() < TwitterManager.REFRESH_INTERVAL) {
                String message = "Please login to twitter. Logging in will increase the current twitter hourly rate limit of " + TwitterManager.RETRY_DELAY + " to " +  TwitterManager.TIMEOUT + ". ( " + twitterManager.getRemainingHits() + " Remaining )";
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Twitter Rate Limit");
                builder.setMessage(message);
                // Not cancelable, so the user must pick Login or Cancel.
                builder.setCancelable(false);
                builder.setPositiveButton("Login", new LoginDialogListener(this));
                builder.setNegativeButton(android.R.string.cancel, new CancelDialogListener(this));
                builder.create().show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful result from the login request is forwarded; cancelled or other results
        // are ignored.
        if(requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            twitterManager.handleBrowserResponse(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter);
        
        String stationName = MediaConfig.getInstance().getStationName();
        TextView tv = (TextView)findViewById(R.id.sidebarContentTitle);
        tv.setText(stationName);

        pullToRefreshList = (PullToRefreshListView)findViewById(R.id.pull_to_refresh_listview);
        pullToRefreshList.setShowIndicator(false);
        pullToRefreshList.setOnRefreshListener(new PullToRefreshListener(this));
        emptyProgress = (ProgressBar)findViewById(R.id.emptyProgressBar);
        emptyText = (TextView)findViewById(R.id.emptyTextView);
        twitterManager = TwitterManager.getInstance();
        // Registered here and unregistered in onDestroy, pairing the observer with the activity's
        // lifetime.
        twitterManager.addObserver(this);
        statuses = twitterManager.getTweets();
        // An empty list shows the loading state until the first notification runs refreshView.
        if(statuses.size() == 0) {
        	emptyProgress.setVisibility(View.VISIBLE);
            emptyText.setText("Loading...");
        } else {
        	emptyProgress.setVisibility(View.INVISIBLE);
        	emptyText.setText("");
        }
        adapter = new TweetAdapter(this, statuses);
        ListView listView = pullToRefreshList.getRefreshableView();
        listView.setAdapter(adapter);
        loginButton = (Button)findViewById(R.id.twitterLoginButton);
        loginButton.setVisibility(View.GONE);
        loginButton.setOnClickListener(clickListener);

        urlDialog = new Dialog(this);
        urlDialog.setTitle("Select URL to open");

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_twitter_select_url_to_open, null, false);
        urlButtonsLayout = (LinearLayout)layout.findViewById(R.id.dialogOuterLayer);
        urlDialog.setContentView(layout);

        SafeJsonObject extras = getExtras();
        String screenName = extras.getString("username");
        String listName = extras.getString("listname");
        // Both a list name and a user name select a list source; otherwise only the screen name is
        // passed to the manager, even when it is not valid.
        if(Strings.isValid(screenName)  && Strings.isValid(listName)) {
        	TwitterManager.getInstance().setListSource(listName, screenName);
        } else {
        	TwitterManager.getInstance().setScreenName(screenName);
        }
    }

    /**
     * Opens the link of the clicked tweet,
     * or a dialog listing all its links when it has several
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The clicked row position is one greater than the index in statuses, so it is decremented
        // before lookup.
        Status status = (Status)statuses.get(position - 1);
        URLEntity[] urlEntities = status.getURLEntities();
        if(urlEntities.length > 0) {
            // One link opens directly; several fill the dialog with one button per link, showing
            // the expanded URL and tagging the short URL that TwitterClickListener opens.
            if(urlEntities.length == 1) {
                String uri = urlEntities[0].getURL().toString();
                openUrl(uri);
            } else {
                // Clears buttons left from a previous tweet before adding this one's.
                urlButtonsLayout.removeAllViews();
                for(int i = 0;i < urlEntities.length;i++) {
                    Button button = new Button(this);
                    button.setText(urlEntities[i].getExpandedURL().toString());
                    button.setTag(urlEntities[i].getURL().toString());
                    button.setOnClickListener(clickListener);
                    urlButtonsLayout.addView(button);
                }
                urlDialog.show();
            }
        }
    }

    @Override
    public void onPause() {
        // Stops the manager's refresh before pausing, so refreshing does not continue while the
        // screen is not in the foreground.
        twitterManager.stopRefresh();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the session first so updateLoginButton sees the current login state, then
        // restarts refreshing.
        twitterManager.restoreSession();
        updateLoginButton();
        twitterManager.startRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        twitterManager.deleteObserver(this);
    }

    @Override
    public void update(Observable observable, final Object data) {
        // Observable notifies on whichever thread calls it, so the work is posted to the UI thread
        // where views may be touched.
        runOnUiThread(new UpdateRunnable(this, data));
    }
}
