package unnamed;

import static com.valteno.android.weatherradio.sidebar.WDTSidebarListViewTest.idle;
import static com.valteno.android.weatherradio.sidebar.WDTSidebarListViewTest.openItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;
import com.valteno.android.ShadowServiceBinding;
import com.valteno.android.weatherradio.firstlaunch.WDTSplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The station's media config: from the server, kept in the prefs, the asset when the server fails. */
@Config(shadows = ShadowServiceBinding.class)
public class MediaConfigTest extends AppTest {
	/** The sidebar's header of the station's own section (the second). */
	private static String stationSection(Activity screen) {
		// Collects the rows that are plain TextViews, the section headers, and returns the second
		// one; fewer than two headers throws IndexOutOfBoundsException.
		ListView list = (ListView) screen.findViewById(R.id.sidebarList);
		List<String> headers = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row instanceof TextView) {
				headers.add(((TextView) row).getText().toString());
			}
		}
		return headers.get(1);
	}

	private static void switchStationByLaunchUri(String station) throws Exception {
		// The station id is the whole query string.
		Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("weather://station?" + station));
		Robolectric.buildActivity(WDTSplashActivity.class, launch).create();
		// The activity is only created, never resumed; idle(1000) lets the config load and the
		// sidebar refresh finish.
		idle(1000);
	}

	@Test
	public void aStationSwitchLoadsAndKeepsThatStationsConfigFromTheServer() throws Exception {
		// Settings is opened first, so the check sees an existing sidebar refreshed in place.
		Activity screen = openItem("Settings").get();
		switchStationByLaunchUri("WX002");
		assertEquals("WX002", stationSection(screen));
		assertEquals("WX002 Storm Team", MediaConfig.getInstance().getStationName());
		// The config fetched from the server is stored as JSON under the jsonconfig pref.
		assertEquals("WX002 Storm Team", new JSONObject(AppPreferences.getStringPref("jsonconfig")).getString("name"));
		assertFalse(MediaConfig.getInstance().isImapConnectEnabled());
	}

	@Test
	public void withTheServerStoppedTheAssetConfigIsUsed() throws Exception {
		Activity screen = openItem("Settings").get();
		switchStationByLaunchUri("WX002");
		// After a good switch to WX002, a failed fetch for WX003 leads to the asset's WX001 config
		// rather than the kept WX002 one.
		System.setProperty("http.proxyPort", "1");
		switchStationByLaunchUri("WX003");
		assertEquals("WX001", stationSection(screen));
		assertEquals("WX001 Weather", MediaConfig.getInstance().getStationName());
	}
}
