/*
 * Stand-in server (see StandInServer): the store's partner codes. MAS redeemCode checks the code
 * against the code list in data/store/partnercodes.json, which holds no valid code, and the codes
 * a test issues with issueCode (forgotten on reset): an unknown code is INVALID, a code past its
 * expiry day EXPIRED, and a valid one answers the features it gives (prefixed with the asking app's
 * id) and the partner's station.
 */
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StoreEndpoints {
	/** Codes issued by a test's own call, beside the data file's. */
	private static final List<JSONObject> issued = new ArrayList<JSONObject>();

	private StoreEndpoints() {
	}

	/** Issues a partner code valid until expires (yyyy-mm-dd), giving the features' SKU suffixes and the station. */
	public static synchronized void issueCode(String code, String expires, String[] features, String station) throws JSONException {
		issued.add(new JSONObject().put("code", code).put("expires", expires).put("features", new JSONArray(Arrays.asList(features)))
				.put("station", station));
	}

	/** Forgets the issued codes. */
	public static synchronized void reset() {
		issued.clear();
	}

	static void register(StandInServer server) {
		server.handle("app.example", "/MAS_ANDROID/mas_android/redeemCode", StoreEndpoints::redeemCode);
	}

	private static StandInServer.Reply redeemCode(StandInServer.Request request) throws Exception {
		String appId = request.param("appId");
		String code = request.param("code").trim();
		JSONObject output = new JSONObject().put("STATUS", "INVALID");
		JSONArray listed = new JSONObject(StandInServer.readData("store/partnercodes.json")).getJSONArray("codes");
		List<JSONObject> codes = new ArrayList<JSONObject>();
		for (int i = 0; i < listed.length(); i++) {
			codes.add(listed.getJSONObject(i));
		}
		synchronized (StoreEndpoints.class) {
			codes.addAll(issued);
		}
		for (int i = 0; i < codes.size() && !appId.isEmpty(); i++) {
			JSONObject known = codes.get(i);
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
