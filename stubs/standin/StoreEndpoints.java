/*
 * Stand-in server (see StandInServer): the store's partner codes. MAS redeemCode checks the code
 * against the code list in data/store/partnercodes.json: an unknown code is INVALID, a code past
 * its expiry day EXPIRED, and a valid one answers the features it gives (prefixed with the asking
 * app's id) and the partner's station.
 */
package standin;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StoreEndpoints {
	private StoreEndpoints() {
	}

	static void register(StandInServer server) {
		server.handle("app.example", "/MAS_ANDROID/mas_android/redeemCode", StoreEndpoints::redeemCode);
	}

	private static StandInServer.Reply redeemCode(StandInServer.Request request) throws Exception {
		String appId = request.param("appId");
		String code = request.param("code").trim();
		JSONObject output = new JSONObject().put("STATUS", "INVALID");
		JSONArray codes = new JSONObject(StandInServer.readData("store/partnercodes.json")).getJSONArray("codes");
		for (int i = 0; i < codes.length() && !appId.isEmpty(); i++) {
			JSONObject known = codes.getJSONObject(i);
			if (!known.getString("code").equalsIgnoreCase(code)) {
				continue;
			}
			if (LocalDate.now().isAfter(LocalDate.parse(known.getString("expires")))) {
				output.put("STATUS", "EXPIRED");
			} else {
				JSONArray features = new JSONArray();
				JSONArray suffixes = known.getJSONArray("features");
				for (int j = 0; j < suffixes.length(); j++) {
					features.put(appId + suffixes.getString(j));
				}
				output.put("STATUS", "VALID").put("FEATURES", features).put("STATIONID", known.getString("station"));
			}
		}
		return StandInServer.Reply.text("application/json", new JSONObject().put("OUTPUT", output).toString());
	}
}
