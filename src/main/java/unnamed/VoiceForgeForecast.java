package unnamed;

import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.common.networking.ResponseListener;
import com.valteno.android.common.networking.WebRequest;
import com.valteno.android.weatherradio.audio.LocationResultCallback;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Speaks a forecast: builds its text from the forecast feed and asks the speech service to make
 * audio of it. The service answers with the URL of the audio as plain text.
 */
public final class VoiceForgeForecast implements ResponseListener {
	/**
	 * One %s, filled with the URL-encoded forecast text.
	 */
	private static String speechUrlFormat = "http://tts.example/voiceforge/speak?text=%s";

	private String audioUrl;
	private WDTLocation location;
	private LocationResultCallback callback;

	/**
	 * Builds the spoken text from the "current" conditions and the "daily" periods, e.g.
	 * "Currently Sunny and 72 degrees. Winds S at 10 miles per hour. Today, a high of 75 and a low
	 * of 60, with a 20 percent chance of rain." Returns null when the forecast has neither.
	 */
	public static String buildForecastText(HashMap forecast) {
		StringBuilder text = new StringBuilder();

		HashMap current = (HashMap) forecast.get("current");
		if (current != null) {
			// Each sentence needs both of its values; if either is missing, that sentence is left
			// out.
			if (current.get("wx") != null && current.get("temp_F") != null) {
				text.append(String.format("Currently %s and %s degrees. ", current.get("wx"), current.get("temp_F")));
			}
			if (current.get("wnd_dir") != null && current.get("wnd_spd_mph") != null) {
				text.append(String.format("Winds %s at %s miles per hour. ", current.get("wnd_dir"), current.get("wnd_spd_mph")));
			}
		}

		ArrayList daily = (ArrayList) forecast.get("daily");
		if (daily != null) {
			for (int i = 0; i < daily.size(); i++) {
				HashMap day = (HashMap) daily.get(i);
				// The first period is today; the others are named by the weekday of their date.
				String dayName = "Today";
				if (i > 0) {
					// String.valueOf turns a missing date into the text "null". A period whose
					// date parses to null is skipped, not spoken.
					Date date = TimeUtils.parseDate(String.valueOf(day.get("summary_date")), "MM/dd/yyyy");
					if (date == null) {
						continue;
					}
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					// The weekday is taken in the device's default time zone.
					dayName = TimeUtils.dayName(cal.get(Calendar.DAY_OF_WEEK), false);
				}
				// Daily values are not checked: a missing high, low or chance prints as "null".
				text.append(String.format("%s, a high of %s and a low of %s, with a %s percent chance of rain. ",
						dayName, day.get("max_temp_F"), day.get("min_temp_F"), day.get("pop")));
			}
		}

		// trim drops the space after the last sentence; with nothing appended the result is null.
		String result = text.toString().trim();
		return result.length() == 0 ? null : result;
	}

	/**
	 * Asks for the audio of the forecast's text; the callback hears back when the request ends,
	 * with getAudioUrl null if it failed.
	 */
	public final void requestForecastAudio(HashMap forecast, WDTLocation location, LocationResultCallback callback) {
		this.location = location;
		this.callback = callback;

		String text = buildForecastText(forecast);
		if (text == null) {
			// Answers at once without a request; audioUrl is left as it was before.
			callback.onLocationResult(this, location);
			return;
		}

		WebRequest request = new WebRequest(String.format(speechUrlFormat, Strings.urlEncode(text)));
		request.execute(this);
	}

	public final String getAudioUrl() {
		return audioUrl;
	}

	@Override
	public final void onRequestComplete(WebRequest request) {
		// Clears the URL before telling the callback.
		audioUrl = null;
		callback.onLocationResult(this, location);
	}

	@Override
	public final void onResponseReceived(WebRequest request, byte[] result) {
		// Only a 200 with a body sets the URL; a blank body gives null. Any other answer keeps the
		// old value but still calls back.
		if (request.getResponseCode() == HttpURLConnection.HTTP_OK && result != null) {
			// Decoded with the platform's default charset.
			String url = new String(result).trim();
			audioUrl = (url.length() == 0) ? null : url;
		}
		callback.onLocationResult(this, location);
	}
}
