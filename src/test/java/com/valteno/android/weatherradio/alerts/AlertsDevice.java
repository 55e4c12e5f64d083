package com.valteno.android.weatherradio.alerts;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valteno.android.AppTestState;
import com.valteno.android.SidebarItems;
import com.valteno.android.common.application.WDTApplicationStateService;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.service.location.WDTLocationReceiver;
import com.valteno.android.weatherradio.service.location.WDTLocationService;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.AlertsManager;
import unnamed.AppPreferences;

/** What the device and the system do around the alert screens in tests. */
public final class AlertsDevice {
	/**
	 * Kept across calls so that each fix is later than the one before.
	 */
	private static long fixTime;

	private AlertsDevice() {
	}

	/** The app comes to the front: the system creates the service its screens bind. */
	public static void bringToFront() {
		Robolectric.buildService(WDTApplicationStateService.class).create();
	}

	/** The location service reports a fix there; returns once the alerts of its tile are in. */
	public static void moveTo(double lat, double lon) throws Exception {
		Location fix = new Location("gps");
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// At least three minutes after the last fix and never before now: a last fix at 1,000,000
		// with now at 1,050,000 gives 1,180,000.
		fixTime = Math.max(fixTime + 180000L, System.currentTimeMillis());
		fix.setTime(fixTime);
		// Compared by reference below, so a new list counts as arrived even when its alerts are
		// the same.
		Object before = alertsHere();
		new WDTLocationReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent().putExtra(WDTLocationService.LOCATION_EXTRA_KEY, fix));
		// An error for the tile also ends the wait, so a failed lookup returns instead of waiting
		// until waitFor gives up.
		SidebarItems.waitFor(() -> alertsHere() != before && (alertsHere() != null
				|| AlertsManager.getInstance().getAlertError("currentLocationTile") != null));
	}

	private static Object alertsHere() {
		return AlertsManager.getInstance().getAlertList("currentLocationTile");
	}

	/**
	 * The config's default location, which the store's load saves: with push on, the app then
	 * moves it to the server, and the saved list is empty until the server's list comes back.
	 */
	public static WDTLocation defaultLocation() throws InterruptedException {
		AppTestState.settle();
		SidebarItems.waitFor(() -> !AppPreferences.getSavedLocations().isEmpty());
		return (WDTLocation) AppPreferences.getSavedLocations().get(0);
	}

	/** The store loads and starts its own trial of the voice audio feature (the config offers it). */
	public static void startVoiceAudioTrial() {
		StoreManager.getInstance().load();
		startTrial(".prod.voiceaudio");
	}

	/** The store's trial of the product with this SKU, as the store adds one. */
	public static void startTrial(String sku) {
		HashMap<String, Object> trial = new HashMap<String, Object>();
		trial.put("SKU", sku);
		StoreManager.getInstance().addTrial(trial);
	}

	/** The media player streams its source from the server: the WAV's length is its duration. */
	public static void startPlaybackService() throws Exception {
		// DataSource keeps its source in a private field; the provider below casts it to a String
		// URL.
		Field source = DataSource.class.getDeclaredField("dataSource");
		source.setAccessible(true);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
			try {
				// The second argument is the preparation delay: the player is ready 100 ms after
				// preparing starts.
				return new ShadowMediaPlayer.MediaInfo(wavMillis((String) source.get(dataSource)), 100);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		Robolectric.buildService(WDTAlertPlaybackService.class).create().startCommand(0, 1);
	}

	/** The length of the server's WAV at this URL, from its header: its data's size over its bytes a second. */
	static int wavMillis(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			ByteBuffer wav = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
			// Canonical WAV header: byte rate at offset 28, data size at 40. 441,000 bytes at
			// 88,200 a second give 5,000 ms; the long product keeps 441,000 × 1000 from
			// overflowing an int.
			return (int) (wav.getInt(40) * 1000L / wav.getInt(28));
		}
	}

	private static List<String> texts(View view, List<String> out) {
		// A view that is not visible hides its whole subtree.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Empty text views add nothing to the list.
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), out);
		}
		return out;
	}

	public static List<String> texts(View view) {
		return texts(view, new ArrayList<String>());
	}
}
