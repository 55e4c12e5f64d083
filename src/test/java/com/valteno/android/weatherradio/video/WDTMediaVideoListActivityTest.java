/*
 * Drives the video list screen under Robolectric by starting it with a sidebar item's intent, then
 * checks the list contents and the player as rows are tapped and modes switched. open() must run
 * before tap(), because tap() uses the list that open() stores. Each test reads the VideoView's
 * shadow to see which URI was set and to fire the prepared and completion listeners the screen
 * registered.
 */
package com.valteno.android.weatherradio.video;

import static com.valteno.android.SidebarItems.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;
import com.valteno.android.SidebarItems;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

/** The Video Forecasts and Live Video items: videos played inline and full screen. */
public class WDTMediaVideoListActivityTest extends AppTest {
	/**
	 * Set by open() and used by tap() and the assertions that follow it.
	 */
	private WDTMediaVideoListActivity screen;
	private ListView list;

	private void open(JSONObject item) {
		// setup() takes the activity through create, start and resume, so the list and its adapter
		// exist when findViewById runs.
		screen = Robolectric.buildActivity(WDTMediaVideoListActivity.class, SidebarItems.intent(item)).setup().get();
		list = (ListView) screen.findViewById(android.R.id.list);
	}

	private void tap(int position) {
		// Builds a fresh row view for the position and clicks it, so the screen's item-click
		// listener runs as it would for a real tap; the position doubles as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void aTapPlaysTheVideoInlineThenFullScreenAndBack() throws Exception {
		open(SidebarItems.item("Video Forecasts"));
		// The feed loads asynchronously, so the count is polled; two is the number of rows this
		// item's feed yields.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		assertEquals(View.GONE, screen.findViewById(android.R.id.empty).getVisibility());
		tap(0);
		VideoView video = (VideoView) screen.findViewById(R.id.videoView);
		ShadowVideoView player = shadowOf(video);
		assertEquals("http://video.station.example/videos/morning-forecast.mp4", player.getVideoURIString());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.videoLoadingProgressBar).getVisibility());
		View fullScreen = screen.findViewById(R.id.sidebarContentNavBarRightImageButton);
		assertEquals(View.GONE, fullScreen.getVisibility());
		// No media is decoded here, so the prepared callback is fired by hand with null; this is
		// the step that hides the spinner and shows the full-screen button.
		player.getOnPreparedListener().onPrepared(null);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.videoLoadingProgressBar).getVisibility());
		assertEquals(View.VISIBLE, fullScreen.getVisibility());
		View branding = screen.findViewById(R.id.videoViewBrandingImageView);
		assertEquals(View.GONE, branding.getVisibility());

		fullScreen.performClick();
		// The same VideoView is moved into the full-screen layout, so its parent's id shows the
		// move rather than a second player.
		assertEquals(R.id.videoViewFullScreenOuterLayout, ((View) video.getParent()).getId());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.videoViewFullScreenLayout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.navBarFrame).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
		screen.findViewById(R.id.exitFullScreenModeButton).performClick();
		// Leaving full screen moves the same view back under the inline layout and asks for
		// portrait again.
		assertEquals(R.id.videoViewOuterLayout, ((View) video.getParent()).getId());
		assertEquals(View.GONE, screen.findViewById(R.id.videoViewFullScreenLayout).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());

		// At the end the branding comes back and the full-screen button goes until the next video is prepared.
		player.getOnCompletionListener().onCompletion(null);
		assertEquals(View.GONE, fullScreen.getVisibility());
		assertEquals(View.VISIBLE, branding.getVisibility());
	}

	@Test
	public void theLiveItemPlaysTheStream() throws Exception {
		open(SidebarItems.item("Live Video"));
		// Checked without waiting, so the single live row is already there once setup() returns.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Watch Live Now", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.rssTitle)).getText().toString());
		tap(0);
		assertEquals("http://video.station.example/live/stream.m3u8", shadowOf((VideoView) screen.findViewById(R.id.videoView)).getVideoURIString());
	}

	@Test
	public void anEmptyFeedShowsThatNoVideosAreAvailable() throws Exception {
		// put replaces the item's feed url with one that yields no videos, which brings up the
		// empty text and hides the empty progress bar.
		open(SidebarItems.item("Video Forecasts").put("url", "http://feeds.station.example/rss/archive.xml"));
		TextView empty = (TextView) screen.findViewById(R.id.emptyTextView);
		assertTrue(waitFor(() -> empty.getText().toString().equals("No videos are available.")));
		assertEquals(View.GONE, screen.findViewById(R.id.emptyProgressBar).getVisibility());
	}
}
