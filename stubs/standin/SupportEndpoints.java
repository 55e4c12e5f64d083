/*
 * Stand-in server (see StandInServer): the station's support pages, school closings and storm
 * outlooks. The closings feed is built from the data set data/closings/closings.json in either of the
 * two XML formats the app reads (closings.xml: file/closing, records.xml: data/record); the outlook
 * text of days 1-3 from data/outlook/outlooks.json, dated from today; the station's home page and its
 * help pages are the HTML files of data/support.
 */
package standin;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SupportEndpoints {
	private static final Pattern OUTLOOK = Pattern.compile("/dataservices/mobile/KWNS/SWODY(\\d+)_latest\\.txt");

	private SupportEndpoints() {
	}

	static void register(StandInServer server) {
		server.handle("feeds.station.example", "/closings/closings.xml", request -> closings(false));
		server.handle("feeds.station.example", "/closings/records.xml", request -> closings(true));
		server.handle("content.example", "/dataservices/mobile/KWNS/*", SupportEndpoints::outlook);
		server.handle("www.station.example", "/", request -> page("support/home.html"));
		server.handle("www.station.example", "/help/*", request -> page("support/help/"
				+ (request.path.endsWith("/") ? "index.html" : request.path.substring("/help/".length()))));
	}

	private static void field(StringBuilder out, String tag, String value) {
		out.append("<").append(tag).append(">").append(StandInServer.xml(value)).append("</").append(tag).append(">");
	}

	/** The closings of the data set as a feed: records (data/record) or closings (file/closing). */
	private static StandInServer.Reply closings(boolean records) throws Exception {
		JSONArray set = new JSONArray(StandInServer.readData("closings/closings.json"));
		Date now = new Date();
		String updated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now);
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		if (records) {
			out.append("<data>");
			field(out, "source", "WX001 Weather");
			field(out, "export_type", "closings");
			field(out, "num_closings", String.valueOf(set.length()));
			field(out, "run_date", updated);
			field(out, "run_epoch", String.valueOf(now.getTime() / 1000));
		} else {
			out.append("<file>");
		}
		for (int i = 0; i < set.length(); i++) {
			JSONObject closing = set.getJSONObject(i);
			if (records) {
				out.append("\n<record>");
				field(out, "rec_id", closing.getString("id"));
				field(out, "organization_name1", closing.getString("name"));
				field(out, "county_name1", closing.getString("county"));
				field(out, "category_name1", closing.getString("type"));
				field(out, "status_name1", closing.getString("status"));
				field(out, "status_code", closing.getString("code"));
				field(out, "updated", updated);
				field(out, "city", closing.getString("city"));
				field(out, "state", "OK");
				field(out, "zipcode", closing.getString("zip"));
				out.append("</record>");
			} else {
				out.append("\n<closing>");
				field(out, "name", closing.getString("name"));
				field(out, "status", closing.getString("status"));
				field(out, "statuscode", closing.getString("code"));
				field(out, "entitytype", closing.getString("type"));
				field(out, "city", closing.getString("city"));
				field(out, "county", closing.getString("county"));
				field(out, "state", "OK");
				field(out, "zip", closing.getString("zip"));
				field(out, "updatetime", updated);
				field(out, "entityid", closing.getString("id"));
				out.append("</closing>");
			}
		}
		out.append(records ? "\n</data>\n" : "\n</file>\n");
		return StandInServer.Reply.text("text/xml; charset=utf-8", out.toString());
	}

	/** The convective outlook of day N (SWODYN), issued today for the day N-1 days ahead; unknown days are not found. */
	private static StandInServer.Reply outlook(StandInServer.Request request) throws Exception {
		Matcher m = OUTLOOK.matcher(request.path);
		JSONObject day = m.matches() ? new JSONObject(StandInServer.readData("outlook/outlooks.json")).optJSONObject(m.group(1)) : null;
		if (day == null) {
			return null;
		}
		int d = Integer.parseInt(m.group(1));
		Calendar valid = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
		valid.add(Calendar.DAY_OF_MONTH, d - 1);
		SimpleDateFormat issued = new SimpleDateFormat("hhmm a 'UTC' EEE MMM dd yyyy", Locale.US);
		issued.setTimeZone(valid.getTimeZone());
		SimpleDateFormat dd = new SimpleDateFormat("dd", Locale.US);
		dd.setTimeZone(valid.getTimeZone());
		String from = dd.format(valid.getTime());
		valid.add(Calendar.DAY_OF_MONTH, 1);
		StringBuilder out = new StringBuilder();
		out.append("SWODY").append(d).append("\n");
		out.append("SPC AC ").append(from).append("1200\n\n");
		out.append("DAY ").append(d).append(" CONVECTIVE OUTLOOK\n");
		out.append("NWS STORM PREDICTION CENTER NORMAN OK\n");
		out.append(issued.format(new Date()).toUpperCase(Locale.US)).append("\n\n");
		out.append("VALID ").append(from).append("1200Z - ").append(dd.format(valid.getTime())).append("1200Z\n\n");
		out.append("...THERE IS A ").append(day.getString("risk")).append(" OVER ").append(day.getString("area")).append("...\n\n");
		out.append("...SUMMARY...\n").append(day.getString("summary")).append("\n\n");
		out.append("..").append(day.getString("forecaster")).append("..\n");
		return StandInServer.Reply.text("text/plain", out.toString());
	}

	/** A page of data/support, or not found. */
	private static StandInServer.Reply page(String name) throws Exception {
		File file = StandInServer.dataFile(name);
		if (name.contains("..") || !file.isFile()) {
			return null;
		}
		return new StandInServer.Reply(200, "text/html; charset=utf-8", Files.readAllBytes(file.toPath()));
	}
}
