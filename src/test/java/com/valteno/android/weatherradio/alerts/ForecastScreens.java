package com.valteno.android.weatherradio.alerts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.SidebarItems;
import com.valteno.android.common.locationAndSearch.TargetPhoneLocationManager;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.gui.playButton.WDTAudioDetailsPlayButton;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.AppIntents;

/** What the forecast tests share: saved locations, the screens' intents, the device's audio. */
final class ForecastScreens {
	private ForecastScreens() {
	}

	static WDTLocation savedLocation(String name, float lat, float lon) {
		WDTLocation location = new WDTLocation();
		location.setLocationName(name);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// Added through the manager so the screens find it among the saved locations.
		TargetPhoneLocationManager.getInstance().addLocation(location);
		return location;
	}

	/** The intent a sidebar location row sends: the location and the station's locationItems config. */
	static Intent screen(Class<?> type, WDTLocation location, boolean showMap) throws Exception {
		// A relative path: the tests have to run from the module's root directory.
		JSONObject station = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/package/plist/defaultJson.json"))));
		JSONObject config = station.getJSONArray("content").getJSONObject(0).getJSONObject("locationItems");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		intent.putExtra(AppIntents.qualify("location"), location);
		intent.putExtra(AppIntents.qualify("isCurrentLocation"), false);
		// put returns the same object, so showMap overrides whatever the station config says.
		intent.putExtra(AppIntents.qualify("config"), config.put("showMap", showMap).toString());
		return intent;
	}

	/**
	 * SidebarItems.waitFor, with the device's clock keeping pace with the real one (50 ms a look):
	 * the media player takes its time to buffer.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		assertTrue(SidebarItems.waitFor(() -> {
			// Each look moves the device's clock 50 ms, so delayed work such as buffering comes
			// due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		}));
	}

	/**
	 * The device's media player reads the audio the app asks for from the server stand-in: its
	 * length comes from the WAV header, and it buffers for half a second.
	 */
	static void playAudioFromServer() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			String url = WDTAlertPlaybackService.getSource();
			// Media info is only given for the source the playback service is on now; anything
			// else gets null.
			if (url == null || !source.equals(DataSource.toDataSource(url))) {
				return null;
			}
			try {
				// 500 ms of buffering before the player is prepared.
				return new ShadowMediaPlayer.MediaInfo(AlertsDevice.wavMillis(url), 500);
			} catch (Exception e) {
				return null;
			}
		});
	}

	/** Runs the playback service as the device does once a screen has asked for it. */
	static ServiceController<WDTAlertPlaybackService> startPlaybackService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent started;
		// Drains the queue of started services: the ones before the playback service are used up
		// and lost.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(WDTAlertPlaybackService.class.getName())) {
				return Robolectric.buildService(WDTAlertPlaybackService.class, started).create().startCommand(0, 1);
			}
		}
		// Reached only when the queue ran out, so started is null and this fails with the message.
		assertNotNull("the playback service was not started", started);
		return null;
	}

	static WDTAudioDetailsPlayButton tapPlay(View screen) {
		WDTAudioDetailsPlayButton button = (WDTAudioDetailsPlayButton) screen.findViewById(R.id.wdtPlayButton);
		button.findViewById(R.id.playButton).performClick();
		return button;
	}

	static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Each text view's text goes in brackets, an empty one as "[]", giving strings such as
		// "[Today][0%]".
		StringBuilder texts = new StringBuilder(view instanceof TextView ? "[" + ((TextView) view).getText() + "]" : "");
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}
}
