/*
 * Covers the forecast detail screen, reached from the forecast row of the alerts list, and its
 * spoken forecast across a headset unplug. setUp saves a location before each test, and tearDown
 * destroys the playback controller when a test has started one. The first test opens the screen
 * from the intent the list starts and polls until the body holds the fetched forecast. The second
 * test plays audio, unplugs the headset, and then checks that a new screen and a new service play
 * again.
 */
package com.valteno.android.weatherradio.alerts;

import static com.valteno.android.SidebarItems.text;
import static com.valteno.android.weatherradio.alerts.ForecastScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.gui.playButton.PlayState;
import com.valteno.android.weatherradio.gui.playButton.WDTAudioDetailsPlayButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The forecast detail: its text from the forecast feed and its spoken forecast. */
public class WDTForecastDetailActivityTest extends AppTest {
	private WDTLocation norman;
	/**
	 * Holds the running service controller, or null; it is replaced after the first service has
	 * been destroyed.
	 */
	private ServiceController<WDTAlertPlaybackService> playback;

	@Before
	public void setUp() {
		norman = savedLocation("Norman, OK", 35.22f, -97.44f);
	}

	@After
	public void tearDown() throws Exception {
		if (playback != null) {
			playback.destroy();
		}
	}

	@Test
	public void theForecastRowOfTheAlertsListOpensTheForecastText() throws Exception {
		WDTLocationAlertsActivity alerts = Robolectric.buildActivity(WDTLocationAlertsActivity.class,
				screen(WDTLocationAlertsActivity.class, norman, true)).setup().get();
		ListView rows = alerts.getListView();
		// The last row of the alerts list is the forecast row.
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		Intent next = shadowOf(alerts).getNextStartedActivity();
		assertEquals(WDTForecastDetailActivity.class.getName(), next.getComponent().getClassName());

		WDTForecastDetailActivity detail = Robolectric.buildActivity(WDTForecastDetailActivity.class, next).setup().get();
		// The body starts with this prefix only once the forecast text has loaded; waitFor moves
		// the clock while it polls.
		waitFor(() -> text(detail, R.id.alertBody).startsWith("CURRENTLY "));
		assertEquals("Forecast", text(detail, R.id.alertTitle));
		assertEquals("Norman, OK", text(detail, R.id.sidebarContentTitle));
		// Today's sentence carries the same 84, 62 and 0 percent that the daily row of the
		// conditions screen shows.
		assertTrue(text(detail, R.id.alertBody).contains(" TODAY, A HIGH OF 84 AND A LOW OF 62, WITH A 0 PERCENT CHANCE OF RAIN. "));
	}

	@Test
	public void unpluggingTheHeadsetStopsThePlaybackServiceAndTheNextScreenStartsItAgain() throws Exception {
		AlertsDevice.startVoiceAudioTrial();
		playAudioFromServer();
		ActivityController<WDTForecastDetailActivity> first = Robolectric.buildActivity(WDTForecastDetailActivity.class,
				screen(WDTForecastDetailActivity.class, norman, true)).setup();
		playback = startPlaybackService();
		WDTAudioDetailsPlayButton button = tapPlay(first.get().getWindow().getDecorView());
		waitFor(() -> button.getPlayState() == PlayState.PLAY);
		assertTrue(WDTAlertPlaybackService.isPlaying());

		// An unplug counts only after a plug: state 1 and then state 0.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(WDTAlertPlaybackService.isPlaying());
		// The service stopped itself; the controller is destroyed here so that tearDown touches
		// only the second service.
		assertTrue(shadowOf(playback.get()).isStoppedBySelf());
		playback.destroy();
		// The first screen is torn down fully before the second one starts the service anew.
		first.pause().stop().destroy();

		WDTForecastDetailActivity second = Robolectric.buildActivity(WDTForecastDetailActivity.class,
				screen(WDTForecastDetailActivity.class, norman, true)).setup().get();
		playback = startPlaybackService();
		WDTAudioDetailsPlayButton again = tapPlay(second.getWindow().getDecorView());
		waitFor(() -> again.getPlayState() == PlayState.PLAY);
		assertTrue(WDTAlertPlaybackService.isPlaying());
	}
}
