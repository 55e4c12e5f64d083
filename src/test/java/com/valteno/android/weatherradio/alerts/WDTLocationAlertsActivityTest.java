/*
 * Checks the alerts of a saved place and of the device's own position, from the sidebar badge to
 * the alerts list and its audio playback. The tests steer the device with moveTo, wait on
 * AlertsManager filling in its lists, and then read the screen. Some tests open
 * WDTLocationAlertsActivity from the intent the badge tap records, and others build it with
 * currentLocationList. Playback runs through the static state of WDTAlertPlaybackService, so
 * tearDown stops it after each test.
 */
package com.valteno.android.weatherradio.alerts;

import static com.valteno.android.SidebarItems.text;
import static com.valteno.android.SidebarItems.waitFor;
import static com.valteno.android.weatherradio.alerts.AlertsDevice.bringToFront;
import static com.valteno.android.weatherradio.alerts.AlertsDevice.moveTo;
import static com.valteno.android.weatherradio.alerts.AlertsDevice.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;
import com.valteno.android.common.locationAndSearch.LlgCoordinates;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.gui.WDTLocationAlertBadgeButton;
import com.valteno.android.weatherradio.settings.WDTSettingsActivity;

import java.io.FileNotFoundException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.AlertsManager;
import unnamed.AppIntents;

/** Alerts of the saved locations and of where the device is: badges, the alerts list, its states. */
public class WDTLocationAlertsActivityTest extends AppTest {
	/**
	 * Playback state is static, so audio left playing by one test would still count as playing in
	 * the next one.
	 */
	@After
	public void tearDown() throws Exception {
		WDTAlertPlaybackService.stop();
	}

	/**
	 * The coordinates are cast to float, so the location holds the nearest float to 36.15 rather
	 * than 36.15 itself. The isCurrentLocation flag makes the list track where the device is, not
	 * a fixed place.
	 */
	static Intent currentLocationList(double lat, double lon) {
		WDTLocation here = new WDTLocation();
		here.setLocationName("Current Location");
		here.setLatitude((float) lat);
		here.setLongitude((float) lon);
		return new Intent().putExtra(AppIntents.qualify("location"), here).putExtra(AppIntents.qualify("isCurrentLocation"), true);
	}

	/**
	 * Opens Settings, which holds the sidebar, and checks the badge on the Norman row and the list
	 * a badge tap opens. It then drives playback of the second alert.
	 */
	@Test
	public void sidebarBadgeShowsCountAndLevelAndTapListsTheAlertsWithTheForecastLastAndPlaysOne() throws Exception {
		AlertsDevice.startVoiceAudioTrial();
		String norman = LlgCoordinates.encodeLocation(AlertsDevice.defaultLocation());
		Activity settings = Robolectric.buildActivity(WDTSettingsActivity.class).setup().get();
		bringToFront();
		// The badge has nothing to show until AlertsManager holds a list under the encoded
		// location key.
		waitFor(() -> AlertsManager.getInstance().getAlertList(norman) != null);

		ListView sidebar = settings.findViewById(R.id.sidebarList);
		// Walks the sidebar rows from the top until it finds the one whose texts include the place
		// name.
		int row = 0;
		while (!texts(sidebar.getChildAt(row)).contains("Norman, OK")) {
			row++;
		}
		WDTLocationAlertBadgeButton badge = sidebar.getChildAt(row).findViewById(R.id.alertBadge);
		// Child 1 of the badge is the count label and child 0 is the level image. Two alerts with
		// a red level are expected here.
		assertEquals("2", ((TextView) badge.getChildAt(1)).getText().toString());
		assertEquals(R.drawable.alert_badge_red, shadowOf(((ImageView) badge.getChildAt(0)).getDrawable()).getCreatedFromResId());
		badge.getChildAt(0).performClick();
		// The tap only records the intent. The list screen is then built from that same intent, so
		// its extras reach the activity unchanged.
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(WDTLocationAlertsActivity.class.getName(), next.getComponent().getClassName());

		WDTLocationAlertsActivity list = Robolectric.buildActivity(WDTLocationAlertsActivity.class, next).setup().get();
		assertEquals("2 Active Alerts", text(list, R.id.mainAlertMessage));
		ListView rows = list.getListView();
		// Three rows means the two alerts plus a forecast row. The forecast row's adapter item is
		// a raw string with "~" between its fields.
		assertEquals(3, rows.getAdapter().getCount());
		assertTrue(texts(rows.getChildAt(0)).containsAll(Arrays.asList("Flash Flood Warning", "Play")));
		assertTrue(texts(rows.getChildAt(1)).contains("Tornado Watch"));
		assertEquals("Forecast~5 Day Forecast~x", rows.getAdapter().getItem(2));

		AlertsDevice.startPlaybackService();
		rows.getChildAt(1).findViewById(R.id.playButton).performClick();
		waitFor(WDTAlertPlaybackService::isPlaying);
		// While audio plays, the headline shows the title of the playing alert instead of the
		// count.
		assertEquals("Tornado Watch", text(list, R.id.mainAlertMessage));
		SeekBar seekBar = list.findViewById(R.id.audioSeekbar);
		seekBar.setProgress(5000);
		// Calling the listener directly with fromUser true stands in for a drag by the user.
		// setProgress alone would report fromUser false.
		list.onProgressChanged(seekBar, 5000, true);
		// Running the queued tasks lets the seek reach the service and the time label update. 5000
		// ms shows as "0:05".
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5000, WDTAlertPlaybackService.getSeekPosition());
		assertEquals("0:05", text(list, R.id.audioTimePlayed));
		// A second tap on the same play button stops playback.
		rows.getChildAt(1).findViewById(R.id.playButton).performClick();
		assertFalse(WDTAlertPlaybackService.isPlaying());
	}

	/** Whether the label's text, at the label's text size, fits its width. */
	private static boolean fits(TextView label) {
		// getTextBounds measures the drawn width of the whole text. For example, a text 300 px
		// wide does not fit a 280 px label.
		Rect bounds = new Rect();
		label.getPaint().getTextBounds(label.getText().toString(), 0, label.length(), bounds);
		return bounds.width() <= label.getWidth();
	}

	/**
	 * Native graphics give real text measurements, which fits needs. The media player reports
	 * 600000 ms, ten minutes, so playback outlasts the trip away from the screen.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLongHeadlineStillFitsItsLabelWhenTheScreenComesBackWhilePlaying() throws Exception {
		AlertsDevice.startVoiceAudioTrial();
		// The alert's audio is long enough to play on while the user is away.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 100));
		bringToFront();
		moveTo(36.15, -95.99);
		ActivityController<WDTLocationAlertsActivity> screen =
				Robolectric.buildActivity(WDTLocationAlertsActivity.class, currentLocationList(36.15, -95.99)).setup();
		ForecastScreens.startPlaybackService();
		screen.get().getListView().getChildAt(0).findViewById(R.id.playButton).performClick();
		ForecastScreens.waitFor(WDTAlertPlaybackService::isPlaying);
		TextView headline = screen.get().findViewById(R.id.mainAlertMessage);
		assertEquals("Special Weather Statement", headline.getText().toString());
		assertTrue(fits(headline));

		// The user goes to the home screen and back while it plays.
		screen.pause().stop().restart().start().resume();
		assertEquals("Special Weather Statement", headline.getText().toString());
		assertTrue(fits(headline));
	}

	/**
	 * At the first position the list shows its empty state with a single row. Moving the device to
	 * Norman then updates the open list without rebuilding it, until it shows two alerts and the
	 * forecast.
	 */
	@Test
	public void placeWithoutAlertsShowsTheEmptyListAndAnOpenListFollowsTheAlertsOfWhereTheDeviceIs() throws Exception {
		bringToFront();
		moveTo(32.78, -96.80);
		WDTLocationAlertsActivity list = Robolectric.buildActivity(WDTLocationAlertsActivity.class, currentLocationList(32.78, -96.80)).setup().get();
		assertEquals("No Active Alerts", text(list, R.id.mainAlertMessage));
		assertEquals("", text(list, R.id.mainAlertDetail));
		assertEquals(1, list.getListView().getAdapter().getCount());

		moveTo(35.22, -97.44);
		waitFor(() -> list.getListView().getAdapter().getCount() == 3);
		assertEquals("2 Active Alerts", text(list, R.id.mainAlertMessage));
		assertEquals("Tap on alert", text(list, R.id.mainAlertDetail));
	}

	/**
	 * Each place is paired by index with the level and count text it should give. For example,
	 * index 0 expects level 3 with "2", index 3 expects level 0 with an empty count, and the last
	 * place fails to load and expects "!".
	 */
	@Test
	public void levelAndCountFollowTheGravestAlertAndAFailedFetchShowsItsError() throws Exception {
		bringToFront();
		AlertsManager alerts = AlertsManager.getInstance();
		double[][] places = {{35.22, -97.44}, {35.47, -97.52}, {36.15, -95.99}, {32.78, -96.80}, {51.51, -0.13}};
		int[] levels = {3, 2, 1, 0, 2};
		String[] counts = {"2", "1", "1", "", "!"};
		for (int i = 0; i < places.length; i++) {
			moveTo(places[i][0], places[i][1]);
			assertEquals(levels[i], alerts.getAlertLevel("currentLocationTile"));
			assertEquals(counts[i], alerts.getAlertCountText("currentLocationTile"));
		}
		// The failed fetch keeps its exception, and a list opened at that place shows the error
		// message.
		assertTrue(alerts.getAlertError("currentLocationTile") instanceof FileNotFoundException);
		WDTLocationAlertsActivity list = Robolectric.buildActivity(WDTLocationAlertsActivity.class, currentLocationList(51.51, -0.13)).setup().get();
		assertEquals("Error loading alert data", text(list, R.id.mainAlertMessage));
	}
}
