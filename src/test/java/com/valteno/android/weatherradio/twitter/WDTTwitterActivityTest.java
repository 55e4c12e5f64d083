/*
 * Robolectric tests of the Twitter screen against SocialEndpoints, covering timelines, lists, pull
 * to refresh, link opening, login and the rate limit dialog. open puts a config with the given
 * username and optional listname into the intent and keeps the controller, which tearDown destroys
 * before resetting SocialEndpoints. Each test waits with waitFor for the screen's statuses or the
 * manager's tweets to reach a count, then drains the main looper before reading rows.
 */
package com.valteno.android.weatherradio.twitter;

import static com.valteno.android.SidebarItems.text;
import static com.valteno.android.SidebarItems.waitFor;
import static com.valteno.android.weatherradio.facebook.WDTFacebookActivityTest.pull;
import static com.valteno.android.weatherradio.facebook.WDTFacebookActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;
import com.valteno.android.weatherradio.rss.WDTRSSWebViewActivity;
import com.valteno.android.weatherradio.webviews.WDTSecondLevelWebViewActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.SocialEndpoints;
import unnamed.AppIntents;
import unnamed.AppPreferences;
import unnamed.TwitterManager;

/** The Twitter screen opened from the sidebar. */
public class WDTTwitterActivityTest extends AppTest {
	/**
	 * Controller of the screen opened last; open replaces it, so tests that open several screens
	 * destroy the earlier ones themselves.
	 */
	private ActivityController<WDTTwitterActivity> controller;

	@After
	public void tearDown() throws Exception {
		controller.pause().stop().destroy();
		SocialEndpoints.reset();
	}

	private WDTTwitterActivity open(String source) {
		// source is spliced in as further JSON fields: for a source of "username":"x", the config
		// is {"name":"Twitter","androidClass":"twitterView","username":"x"}.
		Intent intent = new Intent().putExtra(AppIntents.qualify("config"),
				"{\"name\":\"Twitter\",\"androidClass\":\"twitterView\"," + source + "}");
		controller = Robolectric.buildActivity(WDTTwitterActivity.class, intent).setup();
		return controller.get();
	}

	private static AlertDialog rateLimitDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has shown or when the latest one has another title.
		return dialog != null && "Twitter Rate Limit".equals(shadowOf(dialog).getTitle().toString()) ? dialog : null;
	}

	@Test
	public void showsTheTimelinePullBringsANewTweetAndItsLinksOpen() throws Exception {
		WDTTwitterActivity screen = open("\"username\":\"wx001weather\"");
		assertTrue(waitFor(() -> screen.statuses.size() == 3));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = screen.getListView();
		View row = row(list, 1);
		assertEquals("WX001 Weather @wx001weather", text(row, R.id.userName) + " " + text(row, R.id.userScreenName));
		// The preloaded tweet is old enough that its age shows in days, four digits or more.
		assertTrue(text(row, R.id.duration).matches("\\d{4,}d"));
		assertTrue(text(row, R.id.text).startsWith("Severe thunderstorm watch until 10 PM."));
		assertTrue(waitFor(() -> ((ImageView) row.findViewById(R.id.userImage)).getDrawable() != null));

		SocialEndpoints.publishTweet("wx001weather", "Watch cancelled: http://t.co/Wc9xQ1",
				"http://t.co/Wc9xQ1 http://www.wx001.example/weather/alerts");
		// Pulling refreshes, and the tweet published just above arrives as a fourth status in row
		// 1.
		pull(screen.pullToRefreshList);
		assertTrue(waitFor(() -> screen.statuses.size() == 4));
		shadowOf(Looper.getMainLooper()).idle();
		// Its age shows in seconds, one or two digits.
		assertTrue(text(row(list, 1), R.id.duration).matches("\\d{1,2}s"));
		assertFalse(screen.pullToRefreshList.isRefreshing());

		// Tapping the new tweet opens its link directly in the web screen.
		list.performItemClick(row(list, 1), 1, 1);
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(WDTRSSWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://t.co/Wc9xQ1", web.getStringExtra("url"));

		// The next tweet has several links, so a dialog lists them. The view at index 1 shows a
		// full address but opens the short link, and the dialog closes on the tap.
		list.performItemClick(row(list, 2), 2, 2);
		assertTrue(screen.urlDialog.isShowing());
		TextView second = (TextView) ((ViewGroup) screen.urlDialog.findViewById(R.id.dialogOuterLayer)).getChildAt(1);
		assertEquals("http://www.wx001.example/news/cooling-and-storm-shelters", second.getText().toString());
		second.performClick();
		assertEquals("http://t.co/Sh8Lt4", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
		assertFalse(screen.urlDialog.isShowing());
	}

	@Test
	public void aListShowsTheTweetsOfItsMembers() throws Exception {
		// A listname makes the screen show the list members' tweets, five here.
		WDTTwitterActivity screen = open("\"username\":\"wx001weather\",\"listname\":\"wx001-team\"");
		assertTrue(waitFor(() -> screen.statuses.size() == 5));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("@wx001chief", text(row(screen.getListView(), 1), R.id.userScreenName));
	}

	@Test
	public void theSameUsersListAndTimelineReplaceEachOther() throws Exception {
		WDTTwitterActivity timeline = open("\"username\":\"wx001weather\"");
		assertTrue(waitFor(() -> timeline.statuses.size() == 3));
		controller.pause().stop().destroy();

		WDTTwitterActivity list = open("\"username\":\"wx001weather\",\"listname\":\"wx001-team\"");
		// The manager's tweets swap from the timeline's three to the list's five and back, rather
		// than adding up.
		assertTrue(waitFor(() -> list.twitterManager.getTweets().size() == 5));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("@wx001chief", text(row(list.getListView(), 1), R.id.userScreenName));
		controller.pause().stop().destroy();

		WDTTwitterActivity back = open("\"username\":\"wx001weather\"");
		assertTrue(waitFor(() -> back.twitterManager.getTweets().size() == 3));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("@wx001weather", text(row(back.getListView(), 1), R.id.userScreenName));
	}

	@Test
	public void loginThroughTheWebViewKeepsTheTokenAndTheRateLimitDialogGoes() throws Exception {
		// Requests this timeline 121 times before the screen opens; the screen then meets the rate
		// limit dialog, which leads to login.
		for (int i = 0; i < 121; i++) {
			new URL("http://api.twitter.com/1/statuses/user_timeline.json?screen_name=wx001fan").openStream().close();
		}
		WDTTwitterActivity screen = open("\"username\":\"wx001weather\"");
		assertTrue(waitFor(() -> rateLimitDialog() != null));
		rateLimitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Clearing the latest dialog lets the final check see that no new rate limit dialog came
		// after login.
		ShadowAlertDialog.reset();
		// The positive button starts the login page for a result.
		assertTrue(waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null));
		ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		WDTSecondLevelWebViewActivity browser = Robolectric.buildActivity(WDTSecondLevelWebViewActivity.class, login.intent).setup().get();
		WebView page = (WebView) browser.findViewById(R.id.wdtWebView);
		// The user allows the app: the authorize page sends the browser on to the callback.
		HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		// Not following the redirect keeps its Location header, the callback address, readable.
		authorize.setInstanceFollowRedirects(false);
		// Handing the callback to the page's client, as the web view would on navigating there,
		// makes the login page finish with its result.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, authorize.getHeaderField("Location"));
		assertTrue(browser.isFinishing());
		// The result is passed back to the Twitter screen by hand.
		shadowOf(screen).receiveResult(login.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		assertTrue(waitFor(() -> screen.loginButton.getVisibility() == View.GONE));
		assertTrue(AppPreferences.getPrefs().getString("TWITTER_ACCESS_TOKEN", "").startsWith("500003-"));

		pull(screen.pullToRefreshList);
		// After login, the manager reports an hourly limit of 350 on the next refresh.
		assertTrue(waitFor(() -> screen.twitterManager.getHourlyLimit() == 350));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(rateLimitDialog());
	}

	@Test
	public void aUserTwitterDoesNotKnowShowsAnEmptyListAndTheRateLimitDialog() throws Exception {
		WDTTwitterActivity screen = open("\"username\":\"nosuchuser\"");
		assertTrue(waitFor(() -> rateLimitDialog() != null));
		// An unknown user leaves the list and its empty text blank and shows the dialog with
		// nothing remaining.
		assertTrue(shadowOf(rateLimitDialog()).getMessage().toString().endsWith("( 0 Remaining )"));
		assertEquals("", text(screen, R.id.emptyTextView));
		assertEquals(0, screen.statuses.size());
	}

	@Test
	public void aClosedScreenNoLongerObservesTheTweets() throws Exception {
		open("\"username\":\"wx001weather\"");
		ActivityController<WDTTwitterActivity> first = controller;
		open("\"username\":\"wx001weather\"");
		// Destroying the first screen removes its observer, leaving only the second screen's.
		first.pause().stop().destroy();
		assertEquals(1, TwitterManager.getInstance().countObservers());
	}
}
