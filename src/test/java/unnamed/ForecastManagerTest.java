/*
 * Tests ForecastManager's cache against the local server, and VoiceForgeForecast's spoken text on
 * hand-built maps. The tests read with getForecast, which gives null while nothing is cached, and
 * then poll isUpdateNeeded until a fetched forecast is in place. A cached entry's age is its
 * "timestamp" value, so the tests rewrite that value to move an entry either side of
 * expiryInterval without waiting.
 */
package unnamed;

import static com.valteno.android.SidebarItems.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.valteno.android.AppTest;
import com.valteno.android.AppTestState;
import com.valteno.android.common.locationAndSearch.WDTLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The forecast cache's age rule and the text the forecast is spoken from. */
public class ForecastManagerTest extends AppTest {
	/**
	 * Builds a map from alternating key and value arguments; each key must be a String, and an odd
	 * argument count throws on pairs[i + 1].
	 */
	private static HashMap<String, Object> map(Object... pairs) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/**
	 * Every test asks for this one point, latitude 35.22 and longitude -97.44.
	 */
	private static WDTLocation norman() {
		WDTLocation norman = new WDTLocation();
		norman.setLatitude(35.22f);
		norman.setLongitude(-97.44f);
		return norman;
	}

	private static HashMap<String, Object> awaitForecast(ForecastManager forecasts, WDTLocation location) throws InterruptedException {
		// The fetch finishes off the test thread, so the test polls until the manager no longer
		// reports an update as needed, then reads the cached map.
		assertTrue(waitFor(() -> !forecasts.isUpdateNeeded(location)));
		return forecasts.getForecast(location);
	}

	@Test
	public void aForecastIsServedFromTheCacheForThreeMinutesThenFetchedAgain() throws Exception {
		WDTLocation norman = norman();
		ForecastManager forecasts = ForecastManager.getInstance();
		assertNull(forecasts.getForecast(norman));
		HashMap<String, Object> first = awaitForecast(forecasts, norman);
		// Seven daily entries are what the local server's forecast feed holds.
		assertEquals(7, ((ArrayList<?>) first.get("daily")).size());

		// The age becomes expiryInterval - 5000 ms, which is still fresh, so the same map is
		// returned and no update is needed.
		first.put("timestamp", System.currentTimeMillis() - ForecastManager.expiryInterval + 5000);
		assertSame(first, forecasts.getForecast(norman));
		assertFalse(forecasts.isUpdateNeeded(norman));
		// The sleep and main-looper idle give any stray fetch time to land; the map is still the
		// same object afterwards, which shows none replaced it.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(first, forecasts.getForecast(norman));

		// One second past expiry, an update is needed, yet getForecast keeps returning the old map
		// until a new one has arrived.
		first.put("timestamp", System.currentTimeMillis() - ForecastManager.expiryInterval - 1000);
		assertTrue(forecasts.isUpdateNeeded(norman));
		assertSame(first, forecasts.getForecast(norman));
		assertNotSame(first, awaitForecast(forecasts, norman));
	}

	@Test
	public void aForecastWhoseRequestFailedIsAskedForAgainLater() throws Exception {
		WDTLocation norman = norman();
		ForecastManager forecasts = ForecastManager.getInstance();
		// Pointing HTTP at port 1 makes the first request fail.
		System.setProperty("http.proxyPort", "1");
		assertNull(forecasts.getForecast(norman));
		AppTestState.settle();
		StandInServer.start();
		// Still null, because the failed request cached nothing; the wait that follows shows the
		// manager asks again and then succeeds.
		assertNull(forecasts.getForecast(norman));
		assertEquals(7, ((ArrayList<?>) awaitForecast(forecasts, norman).get("daily")).size());
	}

	@Test
	public void aFeedThatDoesNotParseIsNeitherAnnouncedNorAskedForAgain() throws Exception {
		AtomicInteger asked = new AtomicInteger();
		// Counts requests; the HTML reply cannot be parsed as a forecast.
		StandInServer.start().handle("weather.example", "/feeds/mobile/unavailable.php", request -> {
			asked.incrementAndGet();
			return StandInServer.Reply.text("text/html", "<html><body><p>Service unavailable</p></body></html>");
		});
		AtomicInteger announced = new AtomicInteger();
		Context app = RuntimeEnvironment.getApplication();
		// Counts the feedLoaded broadcasts sent through LocalBroadcastManager.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				announced.incrementAndGet();
			}
		}, new IntentFilter(app.getPackageName() + ".feedLoaded"));
		WDTLocation norman = norman();
		ForecastManager forecasts = ForecastManager.getInstance();
		// For this point the format gives LAT=35.22&LON=-97.44.
		forecasts.setFeedUrlFormat("http://weather.example/feeds/mobile/unavailable.php?LAT=%5.2f&LON=%5.2f");

		assertNull(forecasts.getSpeechText(norman, true));
		AppTestState.settle();
		// Exactly one request, no broadcast and nothing pending for speech, so a feed that fails
		// to parse is neither retried nor announced.
		assertEquals(1, asked.get());
		assertEquals(0, announced.get());
		assertFalse(forecasts.isPendingTts(norman));
	}

	@Test
	public void aDeviceWithADecimalCommaGetsItsForecast() throws Exception {
		Locale locale = Locale.getDefault();
		// Under a German default locale, %5.2f would write 35,22; this test checks that such a
		// device still gets its forecast.
		Locale.setDefault(Locale.GERMANY);
		try {
			ForecastManager forecasts = ForecastManager.getInstance();
			assertNull(forecasts.getForecast(norman()));
			assertEquals(7, ((ArrayList<?>) awaitForecast(forecasts, norman()).get("daily")).size());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void theSpokenTextTellsTheCurrentConditionsThenEachDayByName() {
		HashMap<String, Object> forecast = map("current", map("wx", "Rain", "temp_F", 61, "wnd_dir", "SW", "wnd_spd_mph", 9),
				"daily", new ArrayList<Object>(Arrays.asList(
						map("summary_date", "05/04/2026", "max_temp_F", 70, "min_temp_F", 50, "pop", 80),
						map("summary_date", "05/05/2026", "max_temp_F", 72, "min_temp_F", 51, "pop", 10),
						map("summary_date", "soon", "max_temp_F", 75, "min_temp_F", 55, "pop", 0))));
		// The first day is called Today whatever its date, 05/05/2026 is named Tuesday, and the
		// entry dated "soon" does not appear at all.
		assertEquals("Currently Rain and 61 degrees. Winds SW at 9 miles per hour. "
				+ "Today, a high of 70 and a low of 50, with a 80 percent chance of rain. "
				+ "Tuesday, a high of 72 and a low of 51, with a 10 percent chance of rain.",
				VoiceForgeForecast.buildForecastText(forecast));

		((HashMap<?, ?>) forecast.get("current")).remove("wnd_dir");
		// Without a wind direction and without daily entries, only the current-conditions sentence
		// remains; an empty map gives null.
		forecast.remove("daily");
		assertEquals("Currently Rain and 61 degrees.", VoiceForgeForecast.buildForecastText(forecast));
		assertNull(VoiceForgeForecast.buildForecastText(new HashMap<String, Object>()));
	}
}
