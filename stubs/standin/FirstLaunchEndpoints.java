/*
 * Stand-in server (see StandInServer): the provider search of the first launch and the device's
 * registration with the media alert service (<mas>: app.example/MAS_ANDROID/mas_android) and the
 * scripts host (<scripts>: app.example/scripts). Stations come from data/firstlaunch/stations.json
 * (id, name, partner, the zip codes each serves and its sponsor codes); registered devices are kept
 * in memory by device id.
 * - <mas>/getMediaInfoByZipCode?zipCode=..: {"OUTPUT":[{"STATION_NAME","STATION_ID"}]} of the
 *   stations serving the zip code or owning the sponsor code; 404 when none does.
 * - <scripts>/getPartnerID.php?Location=..: [{"StationId","PartnerId"}] of the stations for that
 *   zip or sponsor code ([] when none).
 * - <scripts>/appRegister.php?PartnerID&WDTAppID&version&InstallLocation&ProductID&DeviceID&
 *   EndServiceDate: keeps the product registration; answers the install record as JSON.
 * - <mas>/register?app&rpn&tpn&did&loc, with tpn = rpn (the phone's own report, which
 *   LocationsEndpoints' /register passes on here): keeps the device's push id and location
 *   (REGISTRATION_SUCCESS).
 * - <mas>/markRegisteredDeviceStateWithAppId?registerPhoneNo&activeState=y|n&appId: sets the
 *   device on or off line; fails for a device never registered.
 * - <mas>/updateRegisterStationId?stationId&sPhoneNum&sAppId: sets the device's station; fails for
 *   an unknown station.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FirstLaunchEndpoints {
	private static final String HOST = "app.example";
	private static final String MAS = "/MAS_ANDROID/mas_android";
	private static final String SCRIPTS = "/scripts";

	/** Registered devices by device id: app, partner, install location, products, push id, location, station, active. */
	private static final Map<String, Map<String, String>> devices = new LinkedHashMap<String, Map<String, String>>();

	private FirstLaunchEndpoints() {
	}

	static void register(StandInServer server) {
		server.handle(HOST, MAS + "/getMediaInfoByZipCode", FirstLaunchEndpoints::mediaInfo);
		server.handle(HOST, MAS + "/markRegisteredDeviceStateWithAppId", FirstLaunchEndpoints::markState);
		server.handle(HOST, MAS + "/updateRegisterStationId", FirstLaunchEndpoints::updateStation);
		server.handle(HOST, SCRIPTS + "/getPartnerID.php", FirstLaunchEndpoints::partnerId);
		server.handle(HOST, SCRIPTS + "/appRegister.php", FirstLaunchEndpoints::appRegister);
	}

	/** What the server keeps of a device (a copy), or null when it never registered. */
	public static synchronized Map<String, String> registeredDevice(String deviceId) {
		Map<String, String> device = devices.get(deviceId);
		return device == null ? null : new LinkedHashMap<String, String>(device);
	}

	/** The stations serving a zip code or owning a sponsor code (any case, spaces ignored). */
	private static JSONArray stationsFor(String zipOrCode) throws Exception {
		String key = zipOrCode.trim().toUpperCase();
		JSONArray all = new JSONObject(StandInServer.readData("firstlaunch/stations.json")).getJSONArray("stations");
		JSONArray found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject station = all.getJSONObject(i);
			if (!key.isEmpty() && (contains(station.getJSONArray("zips"), key) || contains(station.getJSONArray("sponsorCodes"), key))) {
				found.put(station);
			}
		}
		return found;
	}

	private static boolean contains(JSONArray values, String key) throws Exception {
		for (int i = 0; i < values.length(); i++) {
			if (values.getString(i).equalsIgnoreCase(key)) {
				return true;
			}
		}
		return false;
	}

	private static StandInServer.Reply status(String status) throws Exception {
		return StandInServer.Reply.text("application/json", new JSONObject().put("STATUS", status).toString());
	}

	private static StandInServer.Reply mediaInfo(StandInServer.Request request) throws Exception {
		JSONArray stations = stationsFor(request.param("zipCode"));
		if (stations.length() == 0) {
			return StandInServer.Reply.text(404, "application/json", new JSONObject().put("ERROR", "NO_STATION_FOR_ZIPCODE").toString());
		}
		JSONArray output = new JSONArray();
		for (int i = 0; i < stations.length(); i++) {
			JSONObject station = stations.getJSONObject(i);
			output.put(new JSONObject().put("STATION_NAME", station.getString("name")).put("STATION_ID", station.getString("id")));
		}
		return StandInServer.Reply.text("application/json", new JSONObject().put("OUTPUT", output).toString());
	}

	private static StandInServer.Reply partnerId(StandInServer.Request request) throws Exception {
		JSONArray stations = stationsFor(request.param("Location"));
		JSONArray partners = new JSONArray();
		for (int i = 0; i < stations.length(); i++) {
			JSONObject station = stations.getJSONObject(i);
			partners.put(new JSONObject().put("StationId", station.getString("id")).put("PartnerId", station.getString("partner")));
		}
		return StandInServer.Reply.text("application/json", partners.toString());
	}

	private static synchronized StandInServer.Reply appRegister(StandInServer.Request request) throws Exception {
		String deviceId = request.param("DeviceID");
		if (deviceId.isEmpty() || request.param("PartnerID").isEmpty() || !request.param("EndServiceDate").matches("\\d{8}")) {
			return StandInServer.Reply.text(400, "application/json", new JSONObject().put("ERROR", "MISSING_PARAMETER").toString());
		}
		Map<String, String> device = device(deviceId);
		device.put("app", request.param("WDTAppID"));
		device.put("partner", request.param("PartnerID"));
		device.put("installLocation", request.param("InstallLocation"));
		device.put("product:" + request.param("ProductID"), request.param("EndServiceDate"));
		return StandInServer.Reply.text("application/json", new JSONObject().put("InstallID", Math.abs(deviceId.hashCode()))
				.put("PartnerID", request.param("PartnerID")).put("ProductID", request.param("ProductID"))
				.put("EndServiceDate", request.param("EndServiceDate")).toString());
	}

	/** A phone's own location report (tpn = rpn, rpn not empty), passed on by LocationsEndpoints' /register. */
	static synchronized StandInServer.Reply registerDevice(StandInServer.Request request) throws Exception {
		Map<String, String> device = device(request.param("rpn"));
		device.put("app", request.param("app"));
		device.put("pushId", request.param("did"));
		device.put("location", request.param("loc"));
		return status("REGISTRATION_SUCCESS");
	}

	private static synchronized StandInServer.Reply markState(StandInServer.Request request) throws Exception {
		Map<String, String> device = devices.get(request.param("registerPhoneNo"));
		String state = request.param("activeState");
		if (device == null || !(state.equals("y") || state.equals("n"))) {
			return status("MARK_REGISTERED_DEVICE_STATE_FAILED");
		}
		device.put("active", state);
		return status("MARK_REGISTERED_DEVICE_STATE_SUCCESS");
	}

	private static synchronized StandInServer.Reply updateStation(StandInServer.Request request) throws Exception {
		String deviceId = request.param("sPhoneNum");
		String stationId = request.param("stationId");
		JSONArray all = new JSONObject(StandInServer.readData("firstlaunch/stations.json")).getJSONArray("stations");
		boolean known = false;
		for (int i = 0; i < all.length(); i++) {
			known |= all.getJSONObject(i).getString("id").equals(stationId);
		}
		if (deviceId.isEmpty() || !known) {
			return status("UPDATE_REGISTER_PHONE_STATION_ID_FAILED");
		}
		Map<String, String> device = device(deviceId);
		device.put("app", request.param("sAppId"));
		device.put("station", stationId);
		return status("UPDATE_REGISTER_PHONE_STATION_ID_SUCCESS");
	}

	private static Map<String, String> device(String deviceId) {
		Map<String, String> device = devices.get(deviceId);
		if (device == null) {
			device = new LinkedHashMap<String, String>();
			devices.put(deviceId, device);
		}
		return device;
	}
}
