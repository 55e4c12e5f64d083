/*
 * Stand-in server (see StandInServer): the forecast feed and the speech service.
 * - weather.example/feeds/mobile/mega2.php?FORMAT=plistxml&LAT=..&LON=..: the current conditions,
 *   daily and hourly periods of the nearest place of data/forecast/places.json (404 when no place
 *   is near), computed for the request's time, as an XML plist with the keys the app reads.
 * - tts.example/voiceforge/speak?text=..: keeps the text and answers, as plain text, the URL of its
 *   audio; tts.example/voiceforge/audio/<id>.wav: a WAV generated for that text (a tone a word).
 */
package standin;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ForecastEndpoints {
	private static final String[] COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

	/** Texts asked for by the speech service, by audio id. */
	private static final Map<String, String> speech = new LinkedHashMap<String, String>();

	private ForecastEndpoints() {
	}

	static void register(StandInServer server) {
		server.handle("weather.example", "/feeds/mobile/mega2.php", ForecastEndpoints::forecast);
		server.handle("tts.example", "/voiceforge/speak", ForecastEndpoints::speak);
		server.handle("tts.example", "/voiceforge/audio/*", ForecastEndpoints::audio);
	}

	private static StandInServer.Reply forecast(StandInServer.Request request) throws Exception {
		JSONObject data = new JSONObject(StandInServer.readData("forecast/places.json"));
		double lat = Double.parseDouble(request.param("LAT").trim());
		double lon = Double.parseDouble(request.param("LON").trim());
		JSONObject place = null;
		double best = data.getDouble("maxDistanceDeg");
		JSONArray places = data.getJSONArray("places");
		for (int i = 0; i < places.length(); i++) {
			JSONObject p = places.getJSONObject(i);
			double d = Math.hypot(p.getDouble("lat") - lat, p.getDouble("lon") - lon);
			if (d <= best) {
				best = d;
				place = p;
			}
		}
		if (place == null) {
			return StandInServer.Reply.text(404, "text/plain", "no forecast for this location");
		}
		JSONObject conditions = data.getJSONObject("conditions");
		JSONObject nightCodes = data.getJSONObject("nightCodes");
		Calendar now = Calendar.getInstance();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<dict>\n");

		int hour = now.get(Calendar.HOUR_OF_DAY);
		String code = dayCode(place, 0, hour, nightCodes);
		int temp = temperature(place, 0, hour);
		int wind = place.getInt("windMph");
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now.getTime());
		xml.append("<key>current</key>\n<dict>\n");
		entry(xml, "icon_code", code);
		entry(xml, "wx", conditions.getJSONObject(code).getString("wx"));
		entry(xml, "temp_F", temp);
		entry(xml, "apparent_temp_F", temp + (wind > 10 ? -3 : 2));
		entry(xml, "dewp_F", temp - (100 - place.getInt("rh")) / 5);
		entry(xml, "rh", place.getInt("rh"));
		entry(xml, "sfc_pres_in", String.valueOf(place.getDouble("pressureIn")));
		entry(xml, "wnd_dir", COMPASS[(int) Math.round(place.getInt("windDeg") / 45.0) % 8]);
		entry(xml, "wnd_spd_mph", wind);
		entry(xml, "visibility_ft", place.getInt("visibilityFt"));
		entry(xml, "ob_time", today + " " + String.format(Locale.US, "%02d:00", hour));
		entry(xml, "sunrise", today + " " + place.getString("sunrise"));
		entry(xml, "sunset", today + " " + place.getString("sunset"));
		xml.append("</dict>\n");

		xml.append("<key>daily</key>\n<array>\n");
		SimpleDateFormat dayFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		int days = place.getJSONArray("icons").length();
		for (int i = 0; i < days; i++) {
			Calendar day = (Calendar) now.clone();
			day.add(Calendar.DAY_OF_MONTH, i);
			String dayCode = dayCode(place, i, 12, nightCodes);
			xml.append("<dict>\n");
			entry(xml, "summary_date", dayFormat.format(day.getTime()));
			entry(xml, "icon_code", dayCode);
			entry(xml, "wx", conditions.getJSONObject(dayCode).getString("wx"));
			entry(xml, "max_temp_F", place.getJSONArray("highs").getInt(i));
			entry(xml, "min_temp_F", place.getJSONArray("lows").getInt(i));
			entry(xml, "pop", conditions.getJSONObject(dayCode).getInt("pop"));
			xml.append("</dict>\n");
		}
		xml.append("</array>\n");

		// The next 24 hours from the coming full hour, each with its day so the app can group them.
		xml.append("<key>hourly</key>\n<array>\n");
		SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
		Calendar start = (Calendar) now.clone();
		start.set(Calendar.MINUTE, 0);
		for (int h = 1; h <= 24; h++) {
			Calendar at = (Calendar) start.clone();
			at.add(Calendar.HOUR_OF_DAY, h);
			int dayIndex = (hour + h) / 24;
			int atHour = at.get(Calendar.HOUR_OF_DAY);
			String hourCode = dayCode(place, dayIndex, atHour, nightCodes);
			xml.append("<dict>\n");
			entry(xml, "day_valid", dayFormat.format(at.getTime()));
			entry(xml, "time_valid", timeFormat.format(at.getTime()));
			entry(xml, "icon_code", hourCode);
			entry(xml, "temp_F", temperature(place, dayIndex, atHour));
			entry(xml, "pop_pct", conditions.getJSONObject(hourCode).getInt("pop"));
			entry(xml, "wnd_spd_mph", wind + (atHour % 5) - 2);
			entry(xml, "wnd_dir_deg", (place.getInt("windDeg") + 5 * h) % 360);
			xml.append("</dict>\n");
		}
		xml.append("</array>\n</dict>\n</plist>\n");
		return StandInServer.Reply.text("application/xml", xml.toString());
	}

	/** The icon code of a place's day, the night code of it outside daylight hours. */
	private static String dayCode(JSONObject place, int day, int hour, JSONObject nightCodes) throws Exception {
		JSONArray icons = place.getJSONArray("icons");
		String code = String.valueOf(icons.getInt(Math.min(day, icons.length() - 1)));
		int sunrise = Integer.parseInt(place.getString("sunrise").substring(0, 2));
		int sunset = Integer.parseInt(place.getString("sunset").substring(0, 2));
		boolean night = hour < sunrise || hour > sunset;
		return night ? nightCodes.optString(code, code) : code;
	}

	/** Between the day's low (at 5) and high (at 17). */
	private static int temperature(JSONObject place, int day, int hour) throws Exception {
		JSONArray highs = place.getJSONArray("highs");
		int i = Math.min(day, highs.length() - 1);
		int high = highs.getInt(i);
		int low = place.getJSONArray("lows").getInt(i);
		double warmth = (1 - Math.cos(2 * Math.PI * (hour - 5) / 24.0)) / 2;
		return (int) Math.round(low + (high - low) * warmth);
	}

	private static void entry(StringBuilder xml, String key, Object value) {
		xml.append("<key>").append(key).append("</key>");
		if (value instanceof Integer) {
			xml.append("<integer>").append(value).append("</integer>\n");
		} else {
			xml.append("<string>").append(StandInServer.xml(value.toString())).append("</string>\n");
		}
	}

	private static StandInServer.Reply speak(StandInServer.Request request) {
		String text = request.param("text").trim();
		if (text.isEmpty()) {
			return new StandInServer.Reply(400, "text/plain", new byte[0]);
		}
		String id = Integer.toHexString(text.hashCode());
		synchronized (speech) {
			speech.put(id, text);
		}
		return StandInServer.Reply.text("text/plain", "http://tts.example/voiceforge/audio/" + id + ".wav");
	}

	private static StandInServer.Reply audio(StandInServer.Request request) throws IOException {
		String name = request.path.substring(request.path.lastIndexOf('/') + 1);
		String text;
		synchronized (speech) {
			text = speech.get(name.replace(".wav", ""));
		}
		if (text == null) {
			return null;
		}
		return new StandInServer.Reply(200, "audio/wav", Wav.words(text.split("\\s+").length, 180, 4));
	}
}
