/*
 * Stand-in server (see StandInServer): push and station alerts. The MAS push token endpoints keep
 * each device's token for the app in memory; the station alert list and an alert's text come from
 * the data set data/push/stationalerts.json (alerts per station id).
 */
package standin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PushEndpoints {
	private static final String MAS = "/MAS_ANDROID/mas_android";
	/** Push tokens by app id and device id ("appId/deviceId"). */
	private static final Map<String, String> tokens = new HashMap<String, String>();

	private PushEndpoints() {
	}

	/** The push token the server holds for the device of the app, or null. */
	public static synchronized String tokenOf(String appId, String deviceId) {
		return tokens.get(appId + "/" + deviceId);
	}

	static void register(StandInServer server) {
		server.handle("app.example", MAS + "/handleRegisterPhoneByAppIdToken", PushEndpoints::registerToken);
		server.handle("app.example", MAS + "/updatePhoneApplicationToken", PushEndpoints::updateToken);
		for (String host : new String[] { "feeds.example", "feeds-staging.example" }) {
			server.handle(host, "/feeds/mwr/mediaalertlist.php", PushEndpoints::alertList);
			server.handle(host, "/feeds/mwr/mediaalertfmlist.php", PushEndpoints::alertList);
		}
		for (String host : new String[] { "content.example", "feeds-staging.example" }) {
			server.handle(host, "/feeds/mwr/mediaalerttext.php", PushEndpoints::alertText);
			server.handle(host, "/feeds/mwr/mediaalertfmtext.php", PushEndpoints::alertText);
		}
	}

	private static StandInServer.Reply registerToken(StandInServer.Request request) throws Exception {
		String appId = request.param("appId");
		String token = request.param("token");
		String deviceId = request.param("uuid");
		if (appId.isEmpty() || token.isEmpty() || deviceId.isEmpty()) {
			return StandInServer.Reply.text(400, "text/plain", "appId, token and uuid are required");
		}
		synchronized (PushEndpoints.class) {
			tokens.put(appId + "/" + deviceId, token);
		}
		return StandInServer.Reply.text("application/json", new JSONObject().put("status", "registered").put("token", token).toString());
	}

	private static StandInServer.Reply updateToken(StandInServer.Request request) throws Exception {
		String key = request.param("app_id") + "/" + request.param("rpn");
		String token = request.param("token");
		synchronized (PushEndpoints.class) {
			if (!tokens.containsKey(key)) {
				return StandInServer.Reply.text(404, "text/plain", "device not registered");
			}
			if (token.isEmpty()) {
				return StandInServer.Reply.text(400, "text/plain", "token is required");
			}
			tokens.put(key, token);
		}
		return StandInServer.Reply.text("application/json", new JSONObject().put("status", "updated").put("token", token).toString());
	}

	/** The alerts of a station, or null for a station the data set does not know. */
	private static JSONArray stationAlerts(String stationId) throws Exception {
		return new JSONObject(StandInServer.readData("push/stationalerts.json")).optJSONArray(stationId);
	}

	/** The list: each alert with its subject, author, date and the first paragraph of its text. */
	private static StandInServer.Reply alertList(StandInServer.Request request) throws Exception {
		JSONArray alerts = stationAlerts(request.param("stationID"));
		if (alerts == null) {
			return StandInServer.Reply.text(404, "text/plain", "unknown station");
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < alerts.length(); i++) {
			JSONObject alert = alerts.getJSONObject(i);
			String text = alert.getString("text");
			int end = text.indexOf("\n\n");
			list.put(new JSONObject()
					.put("ALERT_ID", alert.getString("id"))
					.put("SUBJECT", alert.getString("subject"))
					.put("BODY", end < 0 ? text : text.substring(0, end))
					.put("AUTHOR", alert.getString("author"))
					.put("DATE_ADDED", alert.getString("added")));
		}
		return StandInServer.Reply.text("application/json", list.toString());
	}

	/** An alert's whole text, found by its id among all stations' alerts. */
	private static StandInServer.Reply alertText(StandInServer.Request request) throws Exception {
		String alertId = request.param("alertID");
		JSONObject stations = new JSONObject(StandInServer.readData("push/stationalerts.json"));
		for (Iterator<String> keys = stations.keys(); keys.hasNext();) {
			JSONArray alerts = stations.getJSONArray(keys.next());
			for (int i = 0; i < alerts.length(); i++) {
				JSONObject alert = alerts.getJSONObject(i);
				if (alert.getString("id").equals(alertId)) {
					return StandInServer.Reply.text("text/plain; charset=utf-8", alert.getString("text"));
				}
			}
		}
		return StandInServer.Reply.text(404, "text/plain", "unknown alert");
	}
}
