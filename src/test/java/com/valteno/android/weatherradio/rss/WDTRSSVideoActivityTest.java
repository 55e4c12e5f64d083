/*
 * Opens the video feed from the sidebar's Videos item, waits for its two entries and taps the
 * second one. The tap must hand the clip to another app as a VIEW intent carrying both the clip's
 * URL and its type. setUp runs first so that the type lookup for the mp4 extension resolves.
 */
package com.valteno.android.weatherradio.rss;

import static com.valteno.android.SidebarItems.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.MimeTypeMap;
import android.widget.ListView;

import com.valteno.android.AppTest;
import com.valteno.android.SidebarItems;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The Videos item: a video feed whose items play in the device's player. */
public class WDTRSSVideoActivityTest extends AppTest {
	@Before
	public void setUp() {
		// The device knows the clip's type.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
	}

	@Test
	public void aTapPlaysTheVideo() throws Exception {
		Activity screen = Robolectric.buildActivity(WDTRSSVideoActivity.class, SidebarItems.intent("Videos")).setup().get();
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// The adapter fills only after the feed has loaded, so the count is polled rather than
		// read once.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://video.station.example/videos/evening-forecast.mp4", play.getDataString());
		assertEquals("video/mp4", play.getType());
	}
}
