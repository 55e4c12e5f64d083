/*
 * Checks the Facebook page screen: login, the posts list, pull-to-refresh and opening a post, with
 * SocialEndpoints as the page's server. Each test opens a screen through open, which keeps its
 * controller so tearDown can destroy the last one and reset the published posts. pull and row are
 * public and static so other screens' tests can use them.
 */
package com.valteno.android.weatherradio.facebook;

import static com.valteno.android.SidebarItems.text;
import static com.valteno.android.SidebarItems.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.SocialEndpoints;
import unnamed.AppIntents;
import unnamed.AppPreferences;

/** The Facebook page screen opened from the sidebar. */
public class WDTFacebookActivityTest extends AppTest {
	private ActivityController<WDTFacebookActivity> controller;

	/**
	 * Only the last opened screen is torn down here; a test that opens a second screen destroys
	 * the first one itself.
	 */
	@After
	public void tearDown() throws Exception {
		controller.pause().stop().destroy();
		SocialEndpoints.reset();
	}

	private WDTFacebookActivity open(String path) {
		Intent intent = new Intent().putExtra(AppIntents.qualify("config"),
				"{\"name\":\"Facebook\",\"androidClass\":\"facebookView\",\"path\":\"" + path + "\"}");
		controller = Robolectric.buildActivity(WDTFacebookActivity.class, intent).setup();
		return controller.get();
	}

	/** Drags a pull-to-refresh list or grid down from its top and lets go, as a finger would. */
	public static void pull(View view) {
		// Touches down at y 10 and moves in 30 px steps from 30 to 990, then lets go at 1000. All
		// events share one timestamp.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 1000; y += 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	public static View row(ListView list, int position) {
		// A list holds child views only for its visible rows. For example, position 1 with first
		// visible position 0 is child 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void logsInShowsThePostsPullBringsANewOneAndATapOpensIt() throws Exception {
		WDTFacebookActivity screen = open("wx001weather/posts");
		// Five posts, a hidden login button and a stored token show that login and the first load
		// both finished.
		assertTrue(waitFor(() -> screen.adapter.getCount() == 5));
		assertEquals(View.GONE, screen.findViewById(R.id.facebookLoginButton).getVisibility());
		assertNotNull(AppPreferences.getPrefs().getString("FACEBOOK_ACCESS_TOKEN", null));
		ListView list = screen.getListView();
		View row = row(list, 1);
		assertEquals("WX001 Weather", text(row, R.id.fromUserNameTextView));
		assertTrue(text(row, R.id.postText).startsWith("Strong storms moving into the valley"));
		assertTrue(waitFor(() -> ((ImageView) row.findViewById(R.id.postImageView)).getDrawable() != null));
		assertEquals("42 7", text(row, R.id.postLikesCount) + " " + text(row, R.id.postCommentsCount));

		String id = SocialEndpoints.publishPost("wx001weather", "Storm warning lifted.");
		pull(screen.listView);
		assertTrue(waitFor(() -> screen.adapter.getCount() == 6));
		shadowOf(Looper.getMainLooper()).idle();
		// After the pull, the newly published post shows at position 1.
		assertEquals("Storm warning lifted.", text(row(list, 1), R.id.postText));
		assertFalse(screen.listView.isRefreshing());

		list.performItemClick(row(list, 1), 1, 1);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// The opened link is built from the post id with "_" replaced by "/posts/".
		assertEquals("https://www.facebook.com/" + id.replace("_", "/posts/"), opened.getDataString());
	}

	@Test
	public void aPageTheGraphDoesNotKnowShowsTheError() throws Exception {
		WDTFacebookActivity screen = open("nosuchpage/posts");
		TextView status = (TextView) screen.findViewById(R.id.emptyTextView);
		// The error text starts with the Graph URL of the page, and no posts are added.
		assertTrue(waitFor(() -> status.getText().toString().startsWith("Error: http://graph.facebook.com/nosuchpage/posts")));
		assertEquals(0, screen.adapter.getCount());
	}

	@Test
	public void aSecondVisitGetsTheNewPosts() throws Exception {
		WDTFacebookActivity first = open("wx001weather/posts");
		assertTrue(waitFor(() -> first.adapter.getCount() == 5));
		controller.pause().stop().destroy();
		WDTFacebookActivity screen = open("wx001weather/posts");
		// The second screen gets a second to finish its own first load before the new post is
		// published.
		Thread.sleep(1000);
		SocialEndpoints.publishPost("wx001weather", "Storm warning lifted.");
		pull(screen.listView);
		// The Graph's answer arrives on the request's thread: the list's posts change only on the UI thread.
		Thread.sleep(1000);
		// Before the UI thread runs, the adapter still holds the old five posts.
		assertEquals(5, screen.adapter.getCount());
		assertTrue(waitFor(() -> screen.adapter.getCount() == 6));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Storm warning lifted.", text(row(screen.getListView(), 1), R.id.postText));
	}
}
