/*
 * Opens the feed screen from a sidebar item config and polls until the load settles, meaning the
 * adapter holds the items and the progress bar stops showing. Rows are built through the adapter's
 * getView, and a tap is checked through the activity start it records.
 */
package com.valteno.android.weatherradio.rss;

import static com.valteno.android.SidebarItems.text;
import static com.valteno.android.SidebarItems.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;
import com.valteno.android.SidebarItems;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The News item: a blog feed whose items open in the web view. */
public class WDTRSSBlogActivityTest extends AppTest {
	@Test
	public void listsTheItemsAndATapOpensTheArticle() throws Exception {
		Activity screen = Robolectric.buildActivity(WDTRSSBlogActivity.class, SidebarItems.intent("News")).setup().get();
		assertEquals("News", text(screen, R.id.sidebarContentTitle));
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		View progress = screen.findViewById(R.id.rssprogressBar);
		// Both conditions are needed, because a count of 3 alone could pass while the spinner
		// still shows.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3 && progress.getVisibility() != View.VISIBLE));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Strong storms likely tonight", text(row, R.id.rssTitle));
		assertEquals("A line of strong storms moves in after 8 pm. Hail and gusty winds are the main threats.", text(row, R.id.rssDesc));
		// An item without a thumbnail shows none (its load, if asked, would come before the first's).
		View plain = list.getAdapter().getView(1, null, list);
		assertEquals("Warm and dry weekend ahead", text(plain, R.id.rssTitle));
		ImageView thumbnail = (ImageView) row.findViewById(R.id.rssThumbnail);
		// The thumbnail loads after the list fills, so its visibility and drawable are polled.
		assertTrue(waitFor(() -> thumbnail.getVisibility() == View.VISIBLE && thumbnail.getDrawable() != null));
		assertEquals(View.GONE, plain.findViewById(R.id.rssThumbnail).getVisibility());

		// A row tap starts the web view, passing the item's link and the sidebar title as extras.
		list.performItemClick(row, 0, 0);
		Intent article = shadowOf(screen).getNextStartedActivity();
		assertEquals(WDTRSSWebViewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("http://www.station.example/blog/storms-tonight.html", article.getStringExtra("url"));
		assertEquals("News", article.getStringExtra("title"));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aThumbnailThatComesAtTheListsSizeShows() throws Exception {
		// At density 2 the list's thumbnails are 200 x 114 pixels, the size the feed's come in.
		Activity screen = Robolectric.buildActivity(WDTRSSBlogActivity.class, SidebarItems.intent("News")).setup().get();
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// Only the count is awaited here; the thumbnail check below is what this density setting
		// tests.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
		ImageView thumbnail = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.rssThumbnail);
		assertTrue(waitFor(() -> thumbnail.getVisibility() == View.VISIBLE && thumbnail.getDrawable() != null));
	}

	@Test
	public void aFeedThatFailsShowsAnEmptyListWithoutTheSpinner() throws Exception {
		// The News item config, with its url swapped for a feed that fails to load.
		JSONObject item = SidebarItems.item("News").put("url", "http://feeds.station.example/rss/retired.xml");
		Activity screen = Robolectric.buildActivity(WDTRSSBlogActivity.class, SidebarItems.intent(item)).setup().get();
		View progress = screen.findViewById(R.id.rssprogressBar);
		// The spinner ends INVISIBLE, not GONE, so the wait checks for that exact value.
		assertTrue(waitFor(() -> progress.getVisibility() == View.INVISIBLE));
		// A failed load leaves the adapter empty rather than raising an error.
		assertEquals(0, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());
	}
}
