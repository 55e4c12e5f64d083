/*
 * Stand-in server (see StandInServer): weather alerts and the alert-type filter.
 * - feeds.example/feeds/mwr/alertlist?TN=<LLG tile>: {"OUTPUT":[...]} of the alerts of
 *   data/alerts/alerts.json whose BOUNDS (north,west,south,east) hold the tile's centre, each
 *   ending its HOURS after the current hour; a tile outside the data set's coverage is unknown
 *   (404), a malformed one a bad request (400).
 * - content.example/feeds/mwr/alerttext?ID=..: the alert's text, type, bounds and audio link (404
 *   for an unknown id); content.example/feeds/mwr/alertaudio?ID=..: a WAV generated for the
 *   alert's text (a tone a word).
 * - app.example/MAS_ANDROID/mas_android/{get,set,remove}AlertFilterPreferences: the alert types a
 *   device (phoneNumber) gets pushed, kept in memory; a new device gets every type.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.valteno.android.common.locationAndSearch.LlgCoordinates;

final class AlertEndpoints {
	private static final String MAS = "/MAS_ANDROID/mas_android/";

	/** Alert types turned on, by device. */
	private static final Map<String, Set<String>> filters = new LinkedHashMap<String, Set<String>>();

	private AlertEndpoints() {
	}

	static void register(StandInServer server) {
		server.handle("feeds.example", "/feeds/mwr/alertlist", AlertEndpoints::alertList);
		server.handle("content.example", "/feeds/mwr/alerttext", AlertEndpoints::alertText);
		server.handle("content.example", "/feeds/mwr/alertaudio", AlertEndpoints::alertAudio);
		server.handle("app.example", MAS + "getAlertFilterPreferences", request -> filter(request, 0));
		server.handle("app.example", MAS + "setAlertFilterPreferences", request -> filter(request, 1));
		server.handle("app.example", MAS + "removeAlertFilterPreferences", request -> filter(request, -1));
	}

	private static JSONObject data() throws Exception {
		return new JSONObject(StandInServer.readData("alerts/alerts.json"));
	}

	private static StandInServer.Reply json(JSONObject output) throws Exception {
		return StandInServer.Reply.text("application/json", new JSONObject().put("OUTPUT", new JSONArray().put(output)).toString());
	}

	/**
	 * "LLG" + five digits of longitude minutes (0..360 degrees) + five of latitude minutes; the
	 * tile's centre is read with the app's LlgCoordinates.
	 */
	private static StandInServer.Reply alertList(StandInServer.Request request) throws Exception {
		String tile = request.param("TN");
		if (!tile.matches("LLG\\d{10}")) {
			return StandInServer.Reply.text(400, "text/plain", "bad tile " + tile);
		}
		double lat = LlgCoordinates.parseLatitude(tile);
		double lon = LlgCoordinates.parseLongitude(tile);
		JSONObject data = data();
		if (!contains(data.getJSONObject("coverage"), lat, lon)) {
			return StandInServer.Reply.text(404, "text/plain", "no alert data for tile " + tile);
		}
		JSONArray output = new JSONArray();
		JSONArray alerts = data.getJSONArray("alerts");
		for (int i = 0; i < alerts.length(); i++) {
			JSONObject alert = alerts.getJSONObject(i);
			String[] b = alert.getString("BOUNDS").split(",");
			JSONObject bounds = new JSONObject().put("north", Double.parseDouble(b[0])).put("west", Double.parseDouble(b[1]))
					.put("south", Double.parseDouble(b[2])).put("east", Double.parseDouble(b[3]));
			if (contains(bounds, lat, lon)) {
				output.put(new JSONObject().put("ID", alert.get("ID")).put("TYPE", alert.get("TYPE")).put("END", end(alert))
						.put("AUDIO", audioUrl(alert)).put("ICON_CODE", alert.get("ICON_CODE")).put("BOUNDS", alert.get("BOUNDS")));
			}
		}
		return StandInServer.Reply.text("application/json", new JSONObject().put("OUTPUT", output).toString());
	}

	/** Each alert of the data set runs out its HOURS after the current hour (epoch seconds). */
	private static long end(JSONObject alert) throws Exception {
		return (System.currentTimeMillis() / 3600000L + alert.getInt("HOURS")) * 3600L;
	}

	private static boolean contains(JSONObject box, double lat, double lon) throws Exception {
		return lat <= box.getDouble("north") && lat >= box.getDouble("south") && lon >= box.getDouble("west") && lon <= box.getDouble("east");
	}

	private static String audioUrl(JSONObject alert) throws Exception {
		return "http://content.example/feeds/mwr/alertaudio?ID=" + alert.getString("ID");
	}

	private static JSONObject find(String id) throws Exception {
		JSONArray alerts = data().getJSONArray("alerts");
		for (int i = 0; i < alerts.length(); i++) {
			if (alerts.getJSONObject(i).getString("ID").equals(id)) {
				return alerts.getJSONObject(i);
			}
		}
		return null;
	}

	private static StandInServer.Reply alertText(StandInServer.Request request) throws Exception {
		JSONObject alert = find(request.param("ID"));
		if (alert == null) {
			return StandInServer.Reply.text(404, "text/plain", "no alert " + request.param("ID"));
		}
		return json(new JSONObject().put("ID", alert.get("ID")).put("TYPE", alert.get("TYPE")).put("HEADER", alert.get("HEADER"))
				.put("BODY", alert.get("BODY")).put("AUDIO", audioUrl(alert)).put("BOUNDS", alert.get("BOUNDS")));
	}

	/** A tone for each word of the alert's text (see Wav). */
	private static StandInServer.Reply alertAudio(StandInServer.Request request) throws Exception {
		JSONObject alert = find(request.param("ID"));
		if (alert == null) {
			return StandInServer.Reply.text(404, "text/plain", "no alert " + request.param("ID"));
		}
		int words = alert.getString("BODY").split("\\s+").length;
		return new StandInServer.Reply(200, "audio/wav", Wav.words(words, 300, 5));
	}

	/** change: 0 reads the device's types, 1 turns the listed types on, -1 turns them off. */
	private static StandInServer.Reply filter(StandInServer.Request request, int change) throws Exception {
		String device = request.param("phoneNumber");
		if (device.isEmpty()) {
			return StandInServer.Reply.text(400, "text/plain", "no phoneNumber");
		}
		synchronized (filters) {
			Set<String> types = filters.get(device);
			if (types == null) {
				types = new LinkedHashSet<String>();
				JSONArray all = data().getJSONArray("types");
				for (int i = 0; i < all.length(); i++) {
					types.add(all.getString(i));
				}
				filters.put(device, types);
			}
			for (String type : request.param("alertTypes").split(",")) {
				if (change > 0 && !type.isEmpty()) {
					types.add(type);
				} else if (change < 0) {
					types.remove(type);
				}
			}
			return json(new JSONObject().put("PHENOMENA_ALERT_TYPES", String.join(",", types)));
		}
	}
}
