package com.valteno.android.weatherradio.spcoutlook;

import static com.valteno.android.SidebarItems.text;
import static com.valteno.android.SidebarItems.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.AppIntents;

/**
 * The storm outlooks screen opened from the sidebar. Robolectric's tab host selects no tab by itself
 * and its tab labels take no clicks, so the test selects each tab as the tab widget does on a tap.
 */
public class WDTSpcOutlookActivityTest extends AppTest {
	private WDTSpcOutlookActivity screen;

	@Before
	public void setUp() {
		// The screen takes its title from this config.
		Intent intent = new Intent().putExtra(AppIntents.qualify("config"), "{\"name\":\"Storm Outlooks\",\"androidClass\":\"spcOutlookView\"}");
		screen = Robolectric.buildActivity(WDTSpcOutlookActivity.class, intent).setup().get();
	}

	/** Selects a tab and waits until its day's text has come in. */
	private String showTab(int tab) throws InterruptedException {
		((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		TextView text = (TextView) screen.findViewById(SpcOutlookFragment.fragmentViewId);
		// The wait's result is not checked; on a timeout the loading text is returned and the
		// assertion fails on it.
		waitFor(() -> !text.getText().toString().equals(screen.getString(R.string.getSPCOutlook)));
		return text.getText().toString();
	}

	@Test
	public void eachDayTabShowsItsDaysOutlook() throws Exception {
		assertEquals("Storm Outlooks", text(screen, R.id.sidebarContentTitle));
		String day1 = showTab(0);
		assertTrue(day1, day1.startsWith("SWODY1\n") && day1.contains("\nDAY 1 CONVECTIVE OUTLOOK\n"));
		for (int day = 2; day <= 3; day++) {
			String text = showTab(day - 1);
			assertTrue(text, text.startsWith("SWODY" + day + "\n") && text.contains("\nDAY " + day + " CONVECTIVE OUTLOOK\n"));
		}
		// Going back to the first tab shows the same text as the first time.
		assertEquals(day1, showTab(0));
	}

	@Test
	public void anOutlookThatCannotBeFetchedShowsTheFailure() throws Exception {
		// The network is down: nothing listens where the proxy points.
		try (ServerSocket closed = new ServerSocket(0)) {
			// Port 0 asks for a free port, and closing the socket leaves that port with no
			// listener.
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		assertEquals(screen.getString(R.string.getSPCOutlookFailed), showTab(1));
	}
}
