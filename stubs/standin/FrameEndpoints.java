/*
 * Stand-in server (see StandInServer): the station's media config and branding images, which the
 * app's content hosts serve. The media config JSON is built for the station in the path from the
 * station data (data/frame/stations.json) and the menu (data/frame/menu.json); the branding images
 * are PNGs drawn in the station's colour at the size of their kind, with a Last-Modified time from
 * the station data, and "not modified" when the app's If-Modified-Since is not older.
 */
package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FrameEndpoints {
	private static final String[] TRACKERS = { "flurry", "gan", "omniture" };

	private FrameEndpoints() {
	}

	static void register(StandInServer server) {
		server.handle("content.media-config.example", "/clients/Media/*", FrameEndpoints::mediaConfig);
		server.handle("content.vendor.example", "/clients/vendor/*", FrameEndpoints::branding);
	}

	/**
	 * The station of a path /clients/<kind>/<package>/<station>/<station>_<file><suffix>, with its id
	 * put in as "id" and the <file> as "file", or null.
	 */
	private static JSONObject station(StandInServer.Request request, String suffix) throws Exception {
		JSONObject data = new JSONObject(StandInServer.readData("frame/stations.json"));
		String[] parts = request.path.split("/");
		if (parts.length != 6 || !parts[3].equals(data.getString("package")) || !parts[5].endsWith(suffix)) {
			return null;
		}
		JSONObject station = data.getJSONObject("stations").optJSONObject(parts[4]);
		if (station == null || !parts[5].startsWith(parts[4] + "_")) {
			return null;
		}
		return station.put("id", parts[4]).put("file", parts[5].substring(parts[4].length() + 1, parts[5].length() - suffix.length()));
	}

	/** GET /clients/Media/<package>/<station>/<station>_<jsonVersion>.json */
	private static StandInServer.Reply mediaConfig(StandInServer.Request request) throws Exception {
		JSONObject station = station(request, ".json");
		JSONArray versions = new JSONObject(StandInServer.readData("frame/stations.json")).getJSONArray("jsonVersions");
		if (station == null || !versions.toString().contains("\"" + station.getString("file") + "\"")) {
			return null;
		}
		JSONObject menu = new JSONObject(StandInServer.readData("frame/menu.json"));
		JSONObject config = new JSONObject();
		config.put("name", station.getString("name"));
		config.put("url", station.getString("url"));
		config.put("imapconnect", station.getInt("imapconnect"));
		JSONArray content = new JSONArray();
		JSONArray sections = menu.getJSONArray("sections");
		for (int i = 0; i < sections.length(); i++) {
			JSONObject section = sections.getJSONObject(i);
			JSONObject out = new JSONObject();
			out.put("name", section.getString("name").replace("$station", station.getString("id")));
			if (section.has("locationItems")) {
				out.put("locationItems", screen(section.getJSONObject("locationItems"), "Conditions", menu, station));
			}
			JSONArray items = section.getJSONArray("items");
			JSONArray outItems = new JSONArray();
			for (int j = 0; j < items.length(); j++) {
				JSONObject item = items.getJSONObject(j);
				outItems.put(screen(item, item.getString("name"), menu, station));
			}
			out.put("items", outItems);
			content.put(out);
		}
		config.put("content", content);
		return StandInServer.Reply.text("application/json", config.toString(2));
	}

	/** One screen's config: its keys, its ad slot and the analytics of its events and every screen's. */
	private static JSONObject screen(JSONObject item, String title, JSONObject menu, JSONObject station)
			throws JSONException {
		String call = station.getString("call");
		JSONObject out = new JSONObject();
		for (Iterator<String> keys = item.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = item.get(key);
			if (!key.equals("events")) {
				out.put(key, value instanceof String ? ((String) value).replace("$call", call) : value);
			}
		}
		JSONObject ads = new JSONObject();
		ads.put("adUnit", "320x50");
		ads.put("siteSection", call + "_android_" + title);
		ads.put("slotName", "banner_" + title);
		out.put("ads", ads);
		JSONObject appear = new JSONObject();
		for (String tracker : TRACKERS) {
			appear.put("appear-" + tracker, event(tracker, title, null, null));
		}
		out.put("analytics", appear);
		JSONArray events = new JSONArray(menu.getJSONArray("everyScreenEvents").toString());
		JSONArray own = item.optJSONArray("events");
		for (int i = 0; own != null && i < own.length(); i++) {
			events.put(own.get(i));
		}
		for (int i = 0; i < events.length(); i++) {
			JSONObject event = events.getJSONObject(i);
			String name = event.getString("name");
			for (String tracker : TRACKERS) {
				out.put(name + "-" + tracker, event.has("page") ? event(tracker, event.getString("page"), null, null)
						: event(tracker, event.getString("category"), name, event.optString("label", event.getString("category"))));
			}
		}
		return out;
	}

	/** What one tracker is told of a page view (action null) or of an action on a page. */
	private static JSONObject event(String tracker, String page, String action, String label) throws JSONException {
		JSONObject event = new JSONObject();
		boolean flurry = tracker.equals("flurry");
		event.put(flurry ? "logType" : "track", action == null ? "page" : "event");
		if (action == null && !flurry) {
			event.put("pageName", page);
		} else {
			event.put("eventName", page);
		}
		if (action != null) {
			event.put("actionName", action);
			event.put("labelName", label);
		}
		if (flurry) {
			event.put("parameters", new JSONObject());
		} else if (action != null && tracker.equals("gan")) {
			event.put("value", 1);
		}
		return event;
	}

	/** GET /clients/vendor/<package>/<station>/<station>_<brand1|brand2@2x|brand3@2x>.png */
	private static StandInServer.Reply branding(StandInServer.Request request) throws Exception {
		JSONObject station = station(request, ".png");
		JSONArray size = station == null ? null : new JSONObject(StandInServer.readData("frame/menu.json"))
				.getJSONObject("brandingSizes").optJSONArray(station.getString("file"));
		if (size == null) {
			return null;
		}
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date modified = iso.parse(station.getString("brandingModified"));
		String since = request.headers.get("If-modified-since");
		Date sinceDate = since == null ? null : parseDate(since);
		StandInServer.Reply reply;
		if (sinceDate != null && !modified.after(sinceDate)) {
			reply = new StandInServer.Reply(304, "image/png", new byte[0]);
		} else {
			int color = Integer.parseInt(station.getString("brandColor").substring(1), 16);
			reply = new StandInServer.Reply(200, "image/png", Png.solid(color, size.getInt(0), size.getInt(1)));
		}
		SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		http.setTimeZone(TimeZone.getTimeZone("GMT"));
		reply.headers.put("Last-Modified", http.format(modified));
		return reply;
	}

	/** An HTTP date, or the Date.toString() form the app sends. */
	private static Date parseDate(String text) {
		String[] patterns = { "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE MMM dd HH:mm:ss zzz yyyy" };
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern, Locale.US).parse(text);
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}
}
