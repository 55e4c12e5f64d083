/*
 * Opens the blog screen from the sidebar's "Weather Blog" intent. It checks the station title, the
 * URL the web view last loaded and that JavaScript is switched on.
 */
package com.valteno.android.weatherradio.blog;

import static com.valteno.android.SidebarItems.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;
import com.valteno.android.SidebarItems;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The Weather Blog item: the station's blog page in a web view. */
public class WDTBlogActivityTest extends AppTest {
	@Test
	public void showsTheBlogPageUnderTheStationName() throws Exception {
		Activity screen = Robolectric.buildActivity(WDTBlogActivity.class, SidebarItems.intent("Weather Blog")).setup().get();
		assertEquals("WX001 Weather", text(screen, R.id.sidebarContentTitle));
		WebView web = (WebView) screen.findViewById(R.id.webView);
		// The shadow records the requested URL, so the check does not depend on the page loading.
		assertEquals("http://www.station.example/blog/", shadowOf(web).getLastLoadedUrl());
		assertEquals(true, web.getSettings().getJavaScriptEnabled());
	}
}
