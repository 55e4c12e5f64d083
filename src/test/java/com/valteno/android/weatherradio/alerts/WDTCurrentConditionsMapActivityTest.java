/*
 * Opens the conditions-and-forecast screen of a saved location with the intent a sidebar row
 * sends, and checks its conditions, daily and hourly lists, spoken forecast, store redirect and
 * alert count. setUp saves one location before each test. Tests that start the playback service
 * keep its controller, and tearDown destroys it. Data arrives asynchronously, so tests poll
 * through ForecastScreens.waitFor, which also moves the main looper's clock by 50 ms on each look;
 * after direct clicks the main looper is idled so the work they post runs.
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
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.gui.playButton.PlayState;
import com.valteno.android.weatherradio.gui.playButton.WDTAudioDetailsPlayButton;
import com.valteno.android.weatherradio.store.WDTStoreActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import unnamed.AppIntents;

/** The conditions and forecast screen of a saved location, with the forecast feed of the server stand-in. */
public class WDTCurrentConditionsMapActivityTest extends AppTest {
	/**
	 * Saved in setUp through the phone location manager before any screen opens.
	 */
	private WDTLocation norman;
	/**
	 * Set only by tests that start the playback service; it stays null otherwise, and tearDown
	 * then skips destroying it.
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

	private WDTCurrentConditionsMapActivity open(WDTLocation location, boolean showMap) throws Exception {
		// setup takes the activity through create, start and resume, so the screen is visible and
		// has already started loading.
		return Robolectric.buildActivity(WDTCurrentConditionsMapActivity.class, screen(WDTCurrentConditionsMapActivity.class, location, showMap)).setup().get();
	}

	@Test
	public void showsTheConditionsAndDailyForecastThenTheHours() throws Exception {
		WDTCurrentConditionsMapActivity screen = open(norman, true);
		ExpandableListView days = (ExpandableListView) screen.findViewById(R.id.listView);
		// Seven day groups show that the forecast feed has been loaded into the list.
		waitFor(() -> days.getExpandableListAdapter().getGroupCount() == 7);
		assertEquals("Norman, OK", text(screen, R.id.sidebarContentTitle));
		// The temperature must be digits followed by a degree sign; the condition text may read
		// either of two wordings.
		assertTrue(text(screen.currentConditionView, R.id.currentWeatherTemp).matches("\\d+°"));
		assertTrue(text(screen.currentConditionView, R.id.currentWeatherText).matches("Sunny|Clear"));

		// button2 shows the daily list: each row holds day, rain chance, high, a slash and low,
		// and wind speed appears only in the hourly rows.
		screen.findViewById(R.id.button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, days.getVisibility());
		assertTrue(texts(days).startsWith("[Today][0%][84°][/][62°]"));
		assertFalse(texts(days).contains("mph"));

		// button3 expands the days so that their hours show; each hour row adds time, percent,
		// temperature and wind in mph after the day row.
		screen.findViewById(R.id.button3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(days.isGroupExpanded(0) && days.isGroupExpanded(1));
		assertTrue(texts(days).matches("\\[Today\\]\\[0%\\]\\[84°\\]\\[/\\]\\[62°\\]\\[\\d+ [AP]M\\]\\[\\d+%\\]\\[\\d+°\\]\\[\\d+ mph\\].*"));
	}

	@Test
	public void withoutTheMapTappingADayOpensAndClosesTheHours() throws Exception {
		WDTCurrentConditionsMapActivity screen = open(norman, false);
		ExpandableListView days = (ExpandableListView) screen.findViewById(R.id.listView);
		waitFor(() -> days.getExpandableListAdapter().getGroupCount() == 7);
		// When the map is off, the feels-like title is visible.
		assertEquals("[Feels Like]", texts(screen.currentConditionView.findViewById(R.id.weatherCondValueFeelsLikeTitle)));

		// Flat position 1 is the row that toggles group 0, as the assertions show; a second click
		// on it collapses the group again.
		days.performItemClick(null, 1, 0);
		assertTrue(days.isGroupExpanded(0));
		days.performItemClick(null, 1, 0);
		assertFalse(days.isGroupExpanded(0));
	}

	@Test
	public void playsTheSpokenForecastUntilItsEnd() throws Exception {
		// The voice audio trial makes the play button play instead of opening the store, as the
		// test below shows.
		AlertsDevice.startVoiceAudioTrial();
		// The media player takes its duration from the WAV header of the source URL and buffers
		// for 500 ms.
		playAudioFromServer();
		WDTCurrentConditionsMapActivity screen = open(norman, true);
		// Playback is tried only after the screen holds its weather data.
		waitFor(() -> screen.weatherData != null);
		// Runs the service from the intent the screen started; kept in the field so tearDown
		// destroys it.
		playback = startPlaybackService();

		WDTAudioDetailsPlayButton button = tapPlay(screen.getWindow().getDecorView());
		// The state is PROCESSING right after the tap because buffering has not finished; waitFor
		// moves the clock until the state becomes PLAY.
		assertEquals(PlayState.PROCESSING, button.getPlayState());
		waitFor(() -> button.getPlayState() == PlayState.PLAY);
		assertTrue(WDTAlertPlaybackService.isPlaying());
		assertTrue(WDTAlertPlaybackService.getSource().startsWith("http://tts.example/voiceforge/audio/"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.audioSeekbar);
		// After 10 s the progress is at least 9000 ms, which leaves room for the buffering. The
		// maximum equals the media duration, so the seek bar counts milliseconds.
		assertTrue(seekBar.getProgress() >= 9000 && seekBar.getMax() == WDTAlertPlaybackService.getMediaDuration());

		// Two more minutes outlasts the spoken forecast: the button is back to PAUSE, nothing is
		// playing and the bar is reset to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertEquals(PlayState.PAUSE, button.getPlayState());
		assertFalse(WDTAlertPlaybackService.isPlaying());
		assertEquals(0, seekBar.getProgress());

		// Played again, the button spins while the audio buffers anew.
		tapPlay(screen.getWindow().getDecorView());
		// Runs at most 20 queued tasks and stops as soon as the state is PROCESSING; the clock is
		// not moved, so the 500 ms of buffering cannot end before the spinner is checked.
		for (int i = 0; i < 20 && button.getPlayState() != PlayState.PROCESSING; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(PlayState.PROCESSING, button.getPlayState());
		assertEquals(View.VISIBLE, button.findViewById(R.id.playButtonSpinner).getVisibility());
		waitFor(() -> button.getPlayState() == PlayState.PLAY);
	}

	@Test
	public void withoutVoiceAudioThePlayButtonOpensTheStoreAtItsProduct() throws Exception {
		// Without a voice audio trial or purchase, tapping play starts the store at the voice
		// audio product, and the button stays unchecked.
		WDTCurrentConditionsMapActivity screen = open(norman, true);
		WDTAudioDetailsPlayButton button = tapPlay(screen.getWindow().getDecorView());

		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(WDTStoreActivity.class.getName(), store.getComponent().getClassName());
		assertEquals(".prod.voiceaudio", store.getStringExtra("initialSku"));
		assertFalse(button.isChecked());
		assertFalse(WDTAlertPlaybackService.isPlaying());
	}

	@Test
	public void theAlertCountShowsOnceOnEachResumeAndGoesWhenTheAlertsClear() throws Exception {
		// The store is loaded before the app comes to the front and the device reports a fix, and
		// moveTo returns once the alerts of the current location's tile are in.
		StoreManager.getInstance().load();
		AlertsDevice.bringToFront();
		AlertsDevice.moveTo(35.22, -97.44);
		WDTLocation here = new WDTLocation();
		here.setLocationName("Current Location");
		here.setLatitude(35.22f);
		here.setLongitude(-97.44f);
		Intent intent = screen(WDTCurrentConditionsMapActivity.class, here, true);
		ActivityController<WDTCurrentConditionsMapActivity> controller = Robolectric.buildActivity(WDTCurrentConditionsMapActivity.class,
				intent.putExtra(AppIntents.qualify("isCurrentLocation"), true)).setup();
		FrameLayout navBar = (FrameLayout) controller.get().findViewById(R.id.navBarFrame);
		// The alert count in the nav bar is read after a pause and resume.
		controller.pause().resume();
		assertEquals("[2]", texts(navBar));

		// A fix far from the first one replaces the tile's alerts; after the next resume the nav
		// bar shows no text.
		AlertsDevice.moveTo(32.78, -96.80);
		controller.pause().resume();
		assertEquals("", texts(navBar));
	}

	@Test
	public void aPlaceWithoutForecastShowsNoConditionsAndTheDetailKeepsLoading() throws Exception {
		WDTLocation nowhere = savedLocation("Nowhere", 10f, 10f);
		WDTCurrentConditionsMapActivity screen = open(nowhere, true);
		// Waits for 1.5 s of real time so the background request can finish, and then idling
		// delivers its result to the main thread.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.button3).performClick();
		assertEquals("Nowhere", text(screen, R.id.sidebarContentTitle));
		assertEquals("", text(screen.currentConditionView, R.id.currentWeatherTemp));
		// The place has no forecast: the title still shows, but the temperature is empty and the
		// list has no days.
		assertEquals(0, ((ExpandableListView) screen.findViewById(R.id.listView)).getExpandableListAdapter().getGroupCount());

		WDTForecastDetailActivity detail = Robolectric.buildActivity(WDTForecastDetailActivity.class,
				screen(WDTForecastDetailActivity.class, nowhere, true)).setup().get();
		// The detail screen shows its loading text, because no forecast text ever arrives.
		assertEquals("LOADING...", text(detail, R.id.alertBody));
	}
}
