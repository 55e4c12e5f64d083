/*
 * Caches parsed forecast feeds per location, keyed by describe(), and fetches missing or expired
 * ones, skipping a URL already in flight. A feed's arrival is broadcast as "feedLoaded" and
 * resumes any speech request waiting on it; speech requests build forecast text and ask for audio,
 * whose URL returns through onLocationResult and is broadcast as "forecastAudio". CacheCleanupTask
 * and LocationUpdateReceiver read and change the same caches.
 */
package unnamed;

import android.os.Handler;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.common.networking.ResponseListener;
import com.valteno.android.common.networking.WebRequest;
import com.valteno.android.weatherradio.audio.LocationResultCallback;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class ForecastManager implements ResponseListener, LocationResultCallback {
	private static ForecastManager instance;

	private LocationUpdateReceiver receiver;

	static final long expiryInterval = TimeUtils.millisPerMinute * 3;
	/**
	 * 1.5 × expiryInterval, so with expiry at 3 × millisPerMinute cleanup runs every 4.5 ×
	 * millisPerMinute, and an expired forecast lingers until the next run.
	 */
	static final long cleanupInterval = (long) (expiryInterval * 1.5);

	/**
	 * Latitude and longitude fill the two %5.2f slots rounded to two decimals, so 40.7128 and
	 * -74.006 become "40.71" and "-74.01", and nearby positions share one URL.
	 */
	private String feedUrlFormat = "http://weather.example/feeds/mobile/mega2.php?FORMAT=plistxml&TIMEZONE=LOCAL&UNITS=us&LAT=%5.2f&LON=%5.2f";

	HashMap forecastsByLocation;
	/**
	 * Per-location maps holding the derived "forecastText" and the audio URL under "tts".
	 */
	HashMap derivedTextByLocation;
	private ArrayList pendingRequests;
	/**
	 * Kept in step with pendingRequests; a URL stays here while its request is in flight, which
	 * blocks duplicate fetches.
	 */
	private ArrayList pendingUrls;
	/**
	 * describe() keys of locations whose speech is waiting for a feed or for audio.
	 */
	private ArrayList pendingTtsLocations;

	Handler handler;
	Runnable cleanupTask = new CacheCleanupTask(this);

	private ForecastManager() {

	}

	public static synchronized ForecastManager getInstance() {
		if (instance == null) {
			instance = new ForecastManager();

			// new Handler() binds to the calling thread's Looper, so the first getInstance call
			// must come from a thread that has one; cleanup runs on that thread.
			instance.handler = new Handler();
			instance.handler.postDelayed(instance.cleanupTask, cleanupInterval);

			instance.forecastsByLocation = new HashMap();

			instance.pendingRequests = new ArrayList();
			instance.pendingUrls = new ArrayList();

			instance.derivedTextByLocation = new HashMap();
			instance.pendingTtsLocations = new ArrayList();

			instance.receiver = new LocationUpdateReceiver(instance);
			instance.receiver.register(WDTBaseApplication.getInstance().getApplicationContext());
		}

		return instance;
	}

	public final void requestForecast(WDTLocation location) {
		if (location != null) {
			// Locale.US keeps a period as the decimal separator whatever the device locale.
			String url = String.format(Locale.US, feedUrlFormat, location.getLatitude(), location.getLongitude());

			if (!pendingUrls.contains(url)) {
				WebRequest request = new WebRequest(url);
				request.setExtra(location);

				pendingUrls.add(url);
				pendingRequests.add(request);

				request.execute(this);
			}
		}
	}

	public final String getSpeechText(WDTLocation location, boolean request) {
		if (location == null) {
			return null;
		}

		HashMap derivedMap = (HashMap) derivedTextByLocation.get(location.describe());

		if (derivedMap == null) {
			derivedMap = new HashMap();
			derivedTextByLocation.put(location.describe(), derivedMap);
		}

		if (derivedMap.get("tts") != null) {
			return (String) derivedMap.get("tts");
		}

		if (request && !pendingTtsLocations.contains(location.describe())) {
			// May itself start a fetch; an expired forecast is still returned and used here.
			HashMap forecast = getForecast(location);

			if (forecast != null) {
				VoiceForgeForecast vfForecast = new VoiceForgeForecast();

				pendingTtsLocations.add(location.describe());

				String text = VoiceForgeForecast.buildForecastText(forecast);

				if (text != null) {
					derivedMap.put("forecastText", text);
				}

				vfForecast.requestForecastAudio(forecast, location, this);
			} else {
				// No feed yet: this mark makes onResponseReceived call back here once the feed
				// arrives.
				pendingTtsLocations.add(location.describe());
			}
		}

		return null;
	}

	/**
	 * Called when the request failed: its URL is freed for a later request, and the speech that
	 * waited for the feed is no longer pending.
	 */
	@Override
	public final void onRequestComplete(WebRequest request) {
		pendingUrls.remove(request.getUrl());
		pendingRequests.remove(request);
		pendingTtsLocations.remove(((WDTLocation) request.getExtra()).describe());
	}

	@Override
	public final void onResponseReceived(WebRequest request, byte[] result) {
		WDTLocation location = (WDTLocation) request.getExtra();

		try {
			ByteArrayInputStream byteInput = new ByteArrayInputStream(result);
			ForecastParser parser = new ForecastParser(byteInput);

			HashMap forecastMap = parser.parse();
			// This timestamp drives every expiry check in this class, CacheCleanupTask and
			// LocationUpdateReceiver.
			forecastMap.put("timestamp", System.currentTimeMillis());

			if (forecastMap != null) {
				forecastsByLocation.put(location.describe(), forecastMap);
			}
		} catch (Exception e) {
			// A feed that does not parse ends like a failed request, and is not announced as loaded.
			onRequestComplete(request);
			return;
		}

		if (pendingUrls.contains(request.getUrl())) {
			pendingUrls.remove(request.getUrl());
		}

		if (pendingRequests.contains(request)) {
			pendingRequests.remove(request);
		}

		AppIntents.broadcastParcelable("feedLoaded", location);

		// The mark is cleared first because getSpeechText skips locations that are still marked
		// pending.
		if (pendingTtsLocations.contains(location.describe())) {
			pendingTtsLocations.remove(location.describe());
			getSpeechText(location, true);
		}
	}

	public final void setFeedUrlFormat(String feedUrlFormat) {
		// The format must take latitude then longitude as floating-point values, in that order.
		this.feedUrlFormat = feedUrlFormat;
	}

	public final boolean isPendingTts(WDTLocation location) {
		return pendingTtsLocations.contains(location.describe());
	}

	public final void cancelPendingTts(WDTLocation location) {
		// Only clears the mark; a fetch or audio request already started still runs and stores its
		// result.
		if (pendingTtsLocations.contains(location.describe())) {
			pendingTtsLocations.remove(location.describe());
		}
	}

	/**
	 * True when no forecast is cached for the location or the cached one is older than
	 * expiryInterval.
	 */
	public final boolean isUpdateNeeded(WDTLocation location) {
		HashMap forecast = (HashMap) forecastsByLocation.get(location.describe());
		return forecast == null || System.currentTimeMillis() - (Long) forecast.get("timestamp") >= expiryInterval;
	}

	public final HashMap getForecast(WDTLocation location) {
		if (location == null) {
			return null;
		}

		HashMap forecast = (HashMap) forecastsByLocation.get(location.describe());

		if (forecast != null) {
			Object downloadedValue = forecast.get("timestamp");
			// A forecast without a timestamp counts as downloaded at 0 and is treated as fresh.
			long downloaded = downloadedValue == null ? 0L : (Long) downloadedValue;
			long interval = System.currentTimeMillis() - downloaded;

			// For example, a forecast 1 × millisPerMinute old is returned here; one 4 ×
			// millisPerMinute old goes on to be refetched below.
			if (downloaded == 0 || interval < expiryInterval) {
				return forecast;
			}
		}

		requestForecast(location);

		// Returns the stale map, or null, while a fresh one is fetched.
		return forecast;
	}

	@Override
	public final void onLocationResult(VoiceForgeForecast forecast, WDTLocation location) {
		HashMap derivedMap = (HashMap) derivedTextByLocation.get(location.describe());

		// Stored before the broadcast so that receivers calling getSpeechText already find it.
		derivedMap.put("tts", forecast.getAudioUrl());

		AppIntents.broadcastParcelable("forecastAudio", location);

		pendingTtsLocations.remove(location.describe());
	}

	public final String getForecastText(WDTLocation location) {
		if (location == null) {
			return null;
		}

		HashMap derivedMap = (HashMap) derivedTextByLocation.get(location.describe());

		if (derivedMap == null) {
			derivedMap = new HashMap();
			derivedTextByLocation.put(location.describe(), derivedMap);
		}

		// Text is built once and kept until CacheCleanupTask drops the entry along with its
		// forecast; null is returned while no feed is cached.
		if (derivedMap.get("forecastText") == null) {
			HashMap forecast = getForecast(location);

			if (forecast != null) {
				String text = VoiceForgeForecast.buildForecastText(forecast);

				if (text != null) {
					derivedMap.put("forecastText", text);
				}
			}
		}

		return (String) derivedMap.get("forecastText");
	}
}
