/*
 * Robolectric tests of the support screen and of the pages and links its rows start. open builds
 * any of these screens with the Support menu item's config added to its intent. click makes a list
 * build its rows, taps one and pops the activity the screen started, so each test can follow a row
 * to the screen it leads to.
 */
package com.valteno.android.weatherradio.support;

import static com.valteno.android.SidebarItems.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.AppIntents;
import unnamed.AppPreferences;

/** The support screen opened from the sidebar, and the pages its rows open. */
public class WDTSupportActivityTest extends AppTest {
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// putExtra changes the given intent, so a page intent taken from a click carries the
		// Support config when it is opened.
		return Robolectric.buildActivity(type, intent.putExtra(AppIntents.qualify("config"), "{\"name\":\"Support\",\"androidClass\":\"supportView\"}")).setup().get();
	}

	private static String title(Activity screen) {
		return text(screen, R.id.sidebarContentTitle);
	}

	/** Clicks a row as the user taps it and returns what the screen started. */
	private static Intent click(Activity screen, int row) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// The list's rows are built first so the item click finds a view at that position.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(row);
		// Returns null if the tap started nothing.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void eachRowOpensItsPage() throws Exception {
		WDTSupportActivity support = open(WDTSupportActivity.class, new Intent());
		// Row order on the support screen; each page's title bar must show its name.
		String[] pages = {"Help", "Contact", "Terms Of Use", "Acknowledgements"};
		Activity[] opened = new Activity[pages.length];
		for (int row = 0; row < pages.length; row++) {
			Intent page = click(support, row);
			// Each page is built from its own intent's class name, so the check holds whatever
			// class a row picks.
			opened[row] = open(Class.forName(page.getComponent().getClassName()).asSubclass(Activity.class), page);
			assertEquals(pages[row], title(opened[row]));
		}
		WebView help = (WebView) opened[0].findViewById(R.id.webView);
		assertEquals("http://www.station.example/help/", shadowOf(help).getLastLoadedUrl());
		assertTrue(text(opened[2], R.id.termsOfUseText).startsWith("END USER LICENSE AGREEMENT AND PRIVACY POLICY\n"));
		WebView acknowledgements = (WebView) opened[3].findViewById(R.id.webView1);
		assertEquals("file:///android_asset/common/html/wdt_acknowledgements.html", shadowOf(acknowledgements).getLastLoadedUrl());
	}

	@Test
	public void theContactEmailCarriesTheDiagnostics() {
		AppPreferences.putStringPref("push-token-1", "gcmRegId");
		AppPreferences.putBoolPref(true, "backgroundTracking");
		AppPreferences.putIntPref(2, "backgroundTrackingAccuracy");
		// The preferences are committed before the contact screen opens so its email body can show
		// them.
		AppPreferences.commitPrefs();
		WDTSupportContactActivity contact = open(WDTSupportContactActivity.class, new Intent());
		// Row 0 is the email; rows 1 to 4 open the links below, in order.
		Intent mail = click(contact, 0);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"support@station.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Media Provider: WX001\n") && text.contains("Push Token: push-token-1\n")
				&& text.contains("Background Tracking: On\n") && text.contains("Tracking Accuracy: 2"));
		String[] links = {"http://www.station.example", "http://twitter.com/wx001weather",
				"http://www.facebook.com/wx001weather", "http://m.youtube.com/user/wx001weather"};
		for (int row = 1; row <= links.length; row++) {
			Intent view = click(contact, row);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(links[row - 1], view.getDataString());
		}
	}
}
