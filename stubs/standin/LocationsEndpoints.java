/*
 * Stand-in server (see StandInServer): the place-name search service and the media alert service's
 * (MAS) saved locations. Places come from data/locations/places.json (name, region, lat, lng); each
 * registered phone's target phones (its saved locations) and its location reports are kept in memory.
 * - geonames.example/searchJSON?q&maxRows: {"geonames":[{"name","adminCode1","lat","lng"}]} of the
 *   places whose "name, region" holds q (any case); an empty q gives the service's error status.
 * - geonames.example/findNearbyPlaceNameJSON?lat&lng: the nearest place within 300 km (or none).
 * - <mas>/register?app&rpn&tpn&did&loc=lon,lat: a target phone (tpn = rpn + suffix) is kept with its
 *   point; tpn = rpn is the phone's own location report, kept in its list of reports and passed on
 *   to the device registration (FirstLaunchEndpoints.registerDevice).
 * - <mas>/targetPhones?registeredPhoneNumber: {"OUTPUT":[{"TARGET_PHONE_NO","LATITUDE","LONGITUDE",
 *   "APP_ID"}]}.
 * - <mas>/getTargetPhoneLocationName?rpn&tpn: {"OUTPUT":[{"LOCATION_NAME"}]} ([] for none).
 * - <mas>/updateTargetPhoneLocationName?rpn&tpn&loc_name, <mas>/updateRegisterPhoneLocationName?
 *   rpn&loc_name, <mas>/removeTargetPhone?registeredPhoneNumber&targetPhoneNumber&appId: 404 for a
 *   target phone the server does not have.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LocationsEndpoints {
	private static final String HOST = "app.example";
	private static final String MAS = "/MAS_ANDROID/mas_android";

	/** Target phones by registered phone, then by target phone: app, lat, lon, name. */
	private static final Map<String, Map<String, Map<String, String>>> targets = new LinkedHashMap<String, Map<String, Map<String, String>>>();
	/** Location reports ("lon,lat") by registered phone. */
	private static final Map<String, List<String>> reports = new LinkedHashMap<String, List<String>>();

	private LocationsEndpoints() {
	}

	static void register(StandInServer server) {
		server.handle("geonames.example", "/searchJSON", LocationsEndpoints::search);
		server.handle("geonames.example", "/findNearbyPlaceNameJSON", LocationsEndpoints::nearby);
		server.handle(HOST, MAS + "/register", LocationsEndpoints::register);
		server.handle(HOST, MAS + "/targetPhones", LocationsEndpoints::targetPhones);
		server.handle(HOST, MAS + "/getTargetPhoneLocationName", LocationsEndpoints::getName);
		server.handle(HOST, MAS + "/updateTargetPhoneLocationName", LocationsEndpoints::setName);
		server.handle(HOST, MAS + "/updateRegisterPhoneLocationName", LocationsEndpoints::setOwnName);
		server.handle(HOST, MAS + "/removeTargetPhone", LocationsEndpoints::remove);
	}

	/** The location reports ("lon,lat") the server got from a registered phone, oldest first. */
	public static synchronized List<String> reports(String registeredPhone) {
		List<String> list = reports.get(registeredPhone);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	private static StandInServer.Reply status(int code, String status) throws Exception {
		return StandInServer.Reply.text(code, "application/json", new JSONObject().put("STATUS", status).toString());
	}

	private static JSONObject place(JSONObject place) throws Exception {
		return new JSONObject().put("name", place.getString("name")).put("adminCode1", place.getString("region"))
				.put("lat", String.valueOf(place.getDouble("lat"))).put("lng", String.valueOf(place.getDouble("lng")));
	}

	private static JSONArray places() throws Exception {
		return new JSONObject(StandInServer.readData("locations/places.json")).getJSONArray("places");
	}

	private static StandInServer.Reply missing(String parameter) throws Exception {
		JSONObject status = new JSONObject().put("message", "missing parameter " + parameter).put("value", 14);
		return StandInServer.Reply.text("application/json", new JSONObject().put("status", status).toString());
	}

	private static StandInServer.Reply search(StandInServer.Request request) throws Exception {
		String q = request.param("q").trim().toLowerCase();
		if (q.isEmpty()) {
			return missing("q");
		}
		int maxRows = request.param("maxRows").isEmpty() ? 100 : Integer.parseInt(request.param("maxRows"));
		JSONArray all = places();
		JSONArray found = new JSONArray();
		for (int i = 0; i < all.length() && found.length() < maxRows; i++) {
			JSONObject place = all.getJSONObject(i);
			if ((place.getString("name") + ", " + place.getString("region")).toLowerCase().contains(q)) {
				found.put(place(place));
			}
		}
		return StandInServer.Reply.text("application/json", new JSONObject().put("totalResultsCount", found.length()).put("geonames", found).toString());
	}

	private static StandInServer.Reply nearby(StandInServer.Request request) throws Exception {
		if (request.param("lat").isEmpty() || request.param("lng").isEmpty()) {
			return missing("lat/lng");
		}
		double lat = Double.parseDouble(request.param("lat"));
		double lng = Double.parseDouble(request.param("lng"));
		JSONArray all = places();
		JSONObject nearest = null;
		double nearestKm = 300;
		for (int i = 0; i < all.length(); i++) {
			JSONObject place = all.getJSONObject(i);
			double km = distanceKm(lat, lng, place.getDouble("lat"), place.getDouble("lng"));
			if (km <= nearestKm) {
				nearest = place;
				nearestKm = km;
			}
		}
		JSONArray found = new JSONArray();
		if (nearest != null) {
			found.put(place(nearest).put("distance", String.format(Locale.US, "%.3f", nearestKm)));
		}
		return StandInServer.Reply.text("application/json", new JSONObject().put("geonames", found).toString());
	}

	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static Map<String, Map<String, String>> targetsOf(String registeredPhone) {
		Map<String, Map<String, String>> phones = targets.get(registeredPhone);
		if (phones == null) {
			phones = new LinkedHashMap<String, Map<String, String>>();
			targets.put(registeredPhone, phones);
		}
		return phones;
	}

	private static StandInServer.Reply register(StandInServer.Request request) throws Exception {
		String rpn = request.param("rpn");
		String tpn = request.param("tpn");
		String[] point = request.param("loc").split(",");
		if (rpn.isEmpty() || !tpn.startsWith(rpn) || point.length != 2) {
			return status(400, "REGISTRATION_FAILED");
		}
		double lon = Double.parseDouble(point[0]);
		double lat = Double.parseDouble(point[1]);
		synchronized (LocationsEndpoints.class) {
			if (tpn.equals(rpn)) {
				List<String> list = reports.get(rpn);
				if (list == null) {
					list = new ArrayList<String>();
					reports.put(rpn, list);
				}
				list.add(request.param("loc"));
			} else {
				Map<String, String> target = new LinkedHashMap<String, String>();
				target.put("app", request.param("app"));
				target.put("lat", String.valueOf(lat));
				target.put("lon", String.valueOf(lon));
				target.put("name", "");
				targetsOf(rpn).put(tpn, target);
			}
		}
		if (tpn.equals(rpn)) {
			return FirstLaunchEndpoints.registerDevice(request);
		}
		return status(200, "REGISTRATION_SUCCESS");
	}

	private static synchronized StandInServer.Reply targetPhones(StandInServer.Request request) throws Exception {
		JSONArray output = new JSONArray();
		for (Map.Entry<String, Map<String, String>> entry : targetsOf(request.param("registeredPhoneNumber")).entrySet()) {
			Map<String, String> target = entry.getValue();
			output.put(new JSONObject().put("TARGET_PHONE_NO", entry.getKey()).put("APP_ID", target.get("app"))
					.put("LATITUDE", Double.parseDouble(target.get("lat"))).put("LONGITUDE", Double.parseDouble(target.get("lon"))));
		}
		return StandInServer.Reply.text("application/json", new JSONObject().put("OUTPUT", output).toString());
	}

	private static synchronized StandInServer.Reply getName(StandInServer.Request request) throws Exception {
		Map<String, String> target = targetsOf(request.param("rpn")).get(request.param("tpn"));
		JSONArray output = new JSONArray();
		if (target != null) {
			output.put(new JSONObject().put("LOCATION_NAME", target.get("name")));
		}
		return StandInServer.Reply.text("application/json", new JSONObject().put("OUTPUT", output).toString());
	}

	private static synchronized StandInServer.Reply setName(StandInServer.Request request) throws Exception {
		Map<String, String> target = targetsOf(request.param("rpn")).get(request.param("tpn"));
		if (target == null) {
			return status(404, "UPDATE_TARGET_PHONE_LOCATION_NAME_FAILED");
		}
		target.put("name", request.param("loc_name"));
		return status(200, "UPDATE_TARGET_PHONE_LOCATION_NAME_SUCCESS");
	}

	private static StandInServer.Reply setOwnName(StandInServer.Request request) throws Exception {
		if (request.param("rpn").isEmpty()) {
			return status(400, "UPDATE_REGISTER_PHONE_LOCATION_NAME_FAILED");
		}
		return status(200, "UPDATE_REGISTER_PHONE_LOCATION_NAME_SUCCESS");
	}

	private static synchronized StandInServer.Reply remove(StandInServer.Request request) throws Exception {
		Map<String, String> removed = targetsOf(request.param("registeredPhoneNumber")).remove(request.param("targetPhoneNumber"));
		if (removed == null) {
			return status(404, "REMOVE_TARGET_PHONE_FAILED");
		}
		return status(200, "REMOVE_TARGET_PHONE_SUCCESS");
	}
}
