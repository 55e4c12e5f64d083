/*
 * Drives the station alerts screen: it opens with a JSON config extra, then the current station is
 * switched, and after each step the test polls until the screen shows the expected text.
 */
package com.valteno.android.weatherradio.media.alerts;

import static com.valteno.android.SidebarItems.text;
import static com.valteno.android.SidebarItems.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.AppIntents;
import unnamed.MediaConfig;

/** The station alerts screen opened from the sidebar. */
public class WDTMediaAlertsActivityTest extends AppTest {
	/** The first alert's subject, or the empty list's text. */
	private static String shown(Activity screen) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// When the list has no rows, the empty view's text is read instead, so one string check
		// covers both a loaded list and the load error.
		return list.getChildCount() > 0 ? text(list.getChildAt(0), R.id.alertLabel) : text(screen, android.R.id.empty);
	}

	@Test
	public void theListFollowsAStationSwitchAndAStationTheServerDoesNotKnowShowsTheLoadError() throws Exception {
		Intent intent = new Intent().putExtra(AppIntents.qualify("config"), "{\"name\":\"Station Alerts\",\"androidClass\":\"stationAlertsView\"}");
		Activity screen = Robolectric.buildActivity(WDTMediaAlertsActivity.class, intent).setup().get();
		assertEquals("Station Alerts", text(screen, R.id.sidebarContentTitle));
		assertTrue(waitFor(() -> "School delays on Tuesday".equals(shown(screen))));

		MediaConfig.switchStation("WX002");
		assertTrue(waitFor(() -> "Burn ban in effect".equals(shown(screen))));
		// For this station the list ends up with no rows, so shown falls through to the empty
		// view's error text.
		MediaConfig.switchStation("WX999");
		assertTrue(waitFor(() -> "Station alerts could not be loaded.".equals(shown(screen))));
	}
}
