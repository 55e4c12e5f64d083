package com.valteno.android.weatherradio.rss;

import static com.valteno.android.SidebarItems.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.MimeTypeMap;
import android.widget.ListView;

import com.valteno.android.AppTestState;
import com.valteno.android.SidebarItems;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Videos item: a video feed whose items play in the device's player. */
@RunWith(RobolectricTestRunner.class)
public class WDTRSSVideoActivityTest {
	@Before
	public void setUp() {
		AppTestState.prepare();
		// The device knows the clip's type.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
	}

	@After
	public void tearDown() throws Exception {
		AppTestState.reset();
	}

	@Test
	public void aTapPlaysTheVideo() throws Exception {
		Activity screen = Robolectric.buildActivity(WDTRSSVideoActivity.class, SidebarItems.intent("Videos")).setup().get();
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://video.station.example/videos/evening-forecast.mp4", play.getDataString());
		assertEquals("video/mp4", play.getType());
	}
}
