/*
 * Exercises the single-alert screen opened from the current location's alert list and from a push
 * payload: its title, body, map overlays and audio. setUp starts the voice audio trial and the
 * playback service, whose media durations come from WAV headers, and tearDown stops playback
 * through the service's static stop. open builds the screen and polls until the body leaves its
 * loading text, so the assertions see fetched text or an error.
 */
package com.valteno.android.weatherradio.alerts;

import static com.valteno.android.SidebarItems.text;
import static com.valteno.android.SidebarItems.waitFor;
import static com.valteno.android.weatherradio.alerts.AlertsDevice.bringToFront;
import static com.valteno.android.weatherradio.alerts.AlertsDevice.moveTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import com.go.abclocal.kgo.android.weather.R;
import com.google.android.maps.MapView;
import com.valteno.android.AppTest;
import com.valteno.android.common.locationAndSearch.LlgCoordinates;
import com.valteno.android.common.networking.WebRequest;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.push.WDTGCMIntentService;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppIntents;
import unnamed.MarkerOverlay;
import unnamed.RadarOverlay;

/** One alert: its text, type and map, and its audio, opened from the list or from a push. */
public class WDTLocationAlertDetailActivityTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		AlertsDevice.startVoiceAudioTrial();
		AlertsDevice.startPlaybackService();
	}

	@After
	public void tearDown() throws Exception {
		WDTAlertPlaybackService.stop();
	}

	private static WDTLocationAlertDetailActivity open(Intent intent) throws InterruptedException {
		WDTLocationAlertDetailActivity detail = Robolectric.buildActivity(WDTLocationAlertDetailActivity.class, intent).setup().get();
		// The wait also ends when the body shows an error instead of the alert text.
		waitFor(() -> !text(detail, R.id.alertBody).equals("Loading alert text…"));
		return detail;
	}

	@Test
	public void alertShowsItsTextTypeAndMapAndPlaysAndSeeksItsAudio() throws Exception {
		// The app must be in front and have a fix before the list screen opens, so the current
		// location's tile already holds its alerts.
		bringToFront();
		moveTo(35.22, -97.44);
		WDTLocationAlertsActivity list = Robolectric.buildActivity(WDTLocationAlertsActivity.class,
				WDTLocationAlertsActivityTest.currentLocationList(35.22, -97.44)).setup().get();
		// Clicking the first row records the detail intent that open then builds.
		list.getListView().getChildAt(0).performClick();
		WDTLocationAlertDetailActivity detail = open(shadowOf(list).getNextStartedActivity());

		assertEquals("Current Location", text(detail, R.id.sidebarContentTitle));
		assertEquals("Flash Flood Warning", text(detail, R.id.alertTitle));
		assertTrue(text(detail, R.id.alertBody).startsWith("The National Weather Service in Norman has issued a Flash Flood Warning"));
		MapView map = detail.findViewById(R.id.mapView);
		// The center's latitude is in microdegrees: 35.22 becomes 35220000, and a tolerance of
		// 1000 allows 0.001 degree.
		assertEquals(35220000, map.getMapCenter().getLatitudeE6(), 1000);
		assertTrue(map.getOverlays().get(1) instanceof MarkerOverlay);
		// The radar overlay sits at index 0 and keeps its layer string in a private field, which
		// is read by reflection.
		Field layers = RadarOverlay.class.getDeclaredField("layers");
		layers.setAccessible(true);
		assertEquals("ffw,lowaltradarcontours,ffw", layers.get(map.getOverlays().get(0)));

		detail.findViewById(R.id.playButton).performClick();
		waitFor(WDTAlertPlaybackService::isPlaying);
		SeekBar seekBar = detail.findViewById(R.id.audioSeekbar);
		assertTrue(seekBar.isEnabled());
		seekBar.setProgress(8000);
		// setProgress from code does not report a user change, so the listener is called directly
		// with fromUser true, as a drag would call it.
		detail.onProgressChanged(seekBar, 8000, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8000, WDTAlertPlaybackService.getSeekPosition());
		// A seek to 8000 ms shows as 0:08 of played time.
		assertEquals("0:08", text(detail, R.id.audioTimePlayed));
		// A second tap on the same button pauses playback.
		detail.findViewById(R.id.playButton).performClick();
		assertFalse(WDTAlertPlaybackService.isPlaying());
	}

	@Test
	public void anAlertTextWithoutAudioKeepsTheLinkTheAlertCameWith() throws Exception {
		bringToFront();
		moveTo(35.22, -97.44);
		WDTLocationAlertsActivity list = Robolectric.buildActivity(WDTLocationAlertsActivity.class,
				WDTLocationAlertsActivityTest.currentLocationList(35.22, -97.44)).setup().get();
		list.getListView().getChildAt(0).performClick();
		Intent forward = shadowOf(list).getNextStartedActivity();
		WDTLocationAlertDetailActivity detail = open(forward);
		WebRequest answer = new WebRequest("http://content.example/feeds/mwr/alerttext?ID=OUN-FFW-0042");
		answer.setResponseCode(200);
		// A successful answer whose output has no audio link, fed straight to the screen's
		// response handler.
		detail.onResponseReceived(answer, "{\"OUTPUT\":[{\"HEADER\":\"Flash Flood Warning\",\"TYPE\":\"FFW\"}]}".getBytes());

		detail.findViewById(R.id.playButton).performClick();
		HashMap alertInfo = (HashMap) forward.getSerializableExtra(AppIntents.qualify("alertInfo"));
		// Play then uses the audio link carried in the alertInfo of the intent the alert came
		// with.
		assertEquals(alertInfo.get("body_audio_link"), WDTAlertPlaybackService.getSource());
	}

	@Test
	public void pushOpensItsAlertAndPlaysItAndAnUnknownAlertShowsTheError() throws Exception {
		// Waits for the saved default location and encodes it as the tile of the push.
		String norman = LlgCoordinates.encodeLocation(AlertsDevice.defaultLocation());
		JSONObject payload = new JSONObject("{aps:{sound:'', alert:{body:'Tornado Watch', type:'toa', alertid:'OUN-TOA-0117', tile:'" + norman + "'}}}");
		Intent push = WDTGCMIntentService.buildAlertIntent(RuntimeEnvironment.getApplication(), payload);
		Activity list = Robolectric.buildActivity(WDTLocationAlertsActivity.class, push).setup().get();
		// The list screen forwards a push at once to the detail screen.
		Intent forward = shadowOf(list).getNextStartedActivity();
		assertEquals(WDTLocationAlertDetailActivity.class.getName(), forward.getComponent().getClassName());

		WDTLocationAlertDetailActivity detail = open(forward);
		assertEquals("Norman, OK", text(detail, R.id.sidebarContentTitle));
		assertEquals("Tornado Watch", text(detail, R.id.alertTitle));
		// Opened from a push, the alert starts playing without a tap, and the source ends with the
		// alert's ID.
		waitFor(WDTAlertPlaybackService::isPlaying);
		assertTrue(WDTAlertPlaybackService.getSource().endsWith("OUN-TOA-0117"));

		// The same intent is reused with an ID the feed does not know, so the screen shows its
		// error title.
		forward.putExtra(AppIntents.qualify("alertId"), "OUN-XXX-0000");
		WDTLocationAlertDetailActivity unknown = open(forward);
		assertEquals("Unable to get the alert text", text(unknown, R.id.alertTitle));
	}
}
