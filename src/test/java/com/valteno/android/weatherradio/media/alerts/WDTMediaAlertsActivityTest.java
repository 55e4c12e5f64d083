package com.valteno.android.weatherradio.media.alerts;

import static com.valteno.android.SidebarItems.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.AppIntents;
import unnamed.AppPreferences;

/** The station alerts screen opened from the sidebar. */
public class WDTMediaAlertsActivityTest extends AppTest {
	@Test
	public void aStationTheServerDoesNotKnowShowsTheLoadError() throws Exception {
		AppPreferences.putStringPref("WX999", "MEDIA_STATION_ID");
		AppPreferences.commitPrefs();
		Intent intent = new Intent().putExtra(AppIntents.qualify("config"), "{\"name\":\"Station Alerts\",\"androidClass\":\"stationAlertsView\"}");
		Activity screen = Robolectric.buildActivity(WDTMediaAlertsActivity.class, intent).setup().get();
		assertEquals("Station Alerts", text(screen, R.id.sidebarContentTitle));
		TextView empty = (TextView) screen.findViewById(android.R.id.empty);
		for (int i = 0; i < 300 && !"Station alerts could not be loaded.".equals(empty.getText().toString()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Station alerts could not be loaded.", empty.getText().toString());
	}
}
