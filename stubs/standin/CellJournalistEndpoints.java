/*
 * Stand-in server (see StandInServer): the viewers' photo service of the Cell Journalist screen.
 * Feeds come from data/celljournalist/feeds.json, keyed by the feed's path: its title, the upload
 * service's vendor and partition ids, and its photos (id, title, description, time, colour and
 * size). Uploads are kept in memory and come first in their feed, newest first.
 * - <feed path>: the Atom feed; a feed-level <link type="upload"> names the upload URL, and each
 *   entry has links of type original, primaryimage and thumbnail.
 * - /upload (multipart POST: vendorId, partitionId, tags, title, description, email, datafile):
 *   stores the photo in the feed of that vendor and partition; 404 for an unknown partition, 400
 *   without a photo. Answers the new entry.
 * - /photos/<id>/{original,primaryimage,thumbnail}: an upload's posted file, or for the data set a
 *   PNG of the photo's colour (the original at its size, the primary image at half, the thumbnail
 *   at most 96 pixels wide or high); 404 for an unknown id.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CellJournalistEndpoints {
	private static final String HOST = "upload.station.example";
	private static final String[] KINDS = {"original", "primaryimage", "thumbnail"};

	/** One stored upload: its feed's path, id, form fields and posted file. */
	public static final class Upload {
		public final String feedPath;
		public final String id;
		public final Map<String, String> fields;
		public final String fileName;
		public final byte[] file;
		final String updated;

		Upload(String feedPath, String id, Map<String, String> fields, String fileName, byte[] file) {
			this.feedPath = feedPath;
			this.id = id;
			this.fields = fields;
			this.fileName = fileName;
			this.file = file;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			this.updated = format.format(new Date());
		}
	}

	private static final List<Upload> uploads = new ArrayList<Upload>();

	private CellJournalistEndpoints() {
	}

	/** The uploads stored so far, oldest first. */
	public static synchronized List<Upload> uploads() {
		return new ArrayList<Upload>(uploads);
	}

	static void register(StandInServer server) {
		server.handle(HOST, "/upload", CellJournalistEndpoints::upload);
		server.handle(HOST, "/photos/*", CellJournalistEndpoints::photo);
		server.handle(HOST, "/*", CellJournalistEndpoints::feed);
	}

	private static JSONObject feeds() throws Exception {
		return new JSONObject(StandInServer.readData("celljournalist/feeds.json"));
	}

	private static StandInServer.Reply feed(StandInServer.Request request) throws Exception {
		JSONObject feed = feeds().optJSONObject(request.path);
		if (feed == null) {
			return null;
		}
		String base = "http://" + request.host;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\">\n");
		xml.append("  <title>").append(StandInServer.xml(feed.getString("title"))).append("</title>\n");
		xml.append("  <id>").append(base).append(request.path).append("</id>\n");
		xml.append("  <link rel=\"self\" href=\"").append(base).append(request.path).append("\"/>\n");
		xml.append("  <link type=\"upload\" href=\"").append(base).append("/upload\"/>\n");
		List<Upload> stored = uploads();
		for (int i = stored.size() - 1; i >= 0; i--) {
			Upload upload = stored.get(i);
			if (upload.feedPath.equals(request.path)) {
				entry(xml, base, upload.id, upload.fields.get("title"), upload.fields.get("description"), upload.updated);
			}
		}
		JSONArray photos = feed.getJSONArray("photos");
		for (int i = 0; i < photos.length(); i++) {
			JSONObject photo = photos.getJSONObject(i);
			entry(xml, base, photo.getString("id"), photo.getString("title"), photo.getString("description"), photo.getString("updated"));
		}
		xml.append("</feed>\n");
		return StandInServer.Reply.text("application/atom+xml; charset=utf-8", xml.toString());
	}

	private static void entry(StringBuilder xml, String base, String id, String title, String summary, String updated) {
		xml.append("  <entry>\n    <id>").append(base).append("/photos/").append(id).append("</id>\n");
		xml.append("    <title>").append(StandInServer.xml(title != null ? title : "")).append("</title>\n");
		xml.append("    <summary>").append(StandInServer.xml(summary != null ? summary : "")).append("</summary>\n");
		xml.append("    <updated>").append(updated).append("</updated>\n");
		for (String kind : KINDS) {
			xml.append("    <link type=\"").append(kind).append("\" href=\"").append(base).append("/photos/").append(id).append('/').append(kind).append("\"/>\n");
		}
		xml.append("  </entry>\n");
	}

	private static StandInServer.Reply upload(StandInServer.Request request) throws Exception {
		if (!"POST".equals(request.method)) {
			return StandInServer.Reply.text(405, "text/plain", "POST a multipart form");
		}
		String contentType = request.headers.getOrDefault("Content-type", "");
		int at = contentType.indexOf("boundary=");
		if (!contentType.startsWith("multipart/form-data") || at < 0) {
			return StandInServer.Reply.text(400, "text/plain", "multipart/form-data expected");
		}
		String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
		Map<String, String> fields = new LinkedHashMap<String, String>();
		String fileName = null;
		byte[] file = null;
		// ISO-8859-1 keeps one char per byte, so indexes into the text are indexes into the body.
		String body = new String(request.body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int start = body.indexOf(delimiter);
		while (start >= 0 && !body.startsWith("--", start + delimiter.length())) {
			int headersStart = body.indexOf("\r\n", start) + 2;
			int headersEnd = body.indexOf("\r\n\r\n", headersStart);
			int next = body.indexOf("\r\n" + delimiter, headersEnd);
			if (headersEnd < 0 || next < 0) {
				return StandInServer.Reply.text(400, "text/plain", "malformed multipart body");
			}
			String headers = body.substring(headersStart, headersEnd);
			String name = attribute(headers, "name");
			String partFile = attribute(headers, "filename");
			byte[] content = body.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			if (partFile != null) {
				fileName = partFile;
				file = content;
			} else if (name != null) {
				fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next + 2;
		}
		String feedPath = null;
		JSONObject feeds = feeds();
		for (Iterator<String> paths = feeds.keys(); paths.hasNext();) {
			String path = paths.next();
			JSONObject feed = feeds.getJSONObject(path);
			if (feed.getString("vendorId").equals(fields.get("vendorId")) && feed.getString("partitionId").equals(fields.get("partitionId"))) {
				feedPath = path;
			}
		}
		if (feedPath == null) {
			return StandInServer.Reply.text(404, "text/plain", "unknown vendor or partition");
		}
		if (file == null || file.length == 0) {
			return StandInServer.Reply.text(400, "text/plain", "datafile is required");
		}
		Upload upload;
		synchronized (CellJournalistEndpoints.class) {
			upload = new Upload(feedPath, "u" + (uploads.size() + 1), fields, fileName, file);
			uploads.add(upload);
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		entry(xml, "http://" + request.host, upload.id, fields.get("title"), fields.get("description"), upload.updated);
		return StandInServer.Reply.text(201, "application/atom+xml; charset=utf-8", xml.toString().replace("<entry>", "<entry xmlns=\"http://www.w3.org/2005/Atom\">"));
	}

	/** The value of name="..." in a part's headers, or null. */
	private static String attribute(String headers, String name) {
		int at = headers.indexOf("; " + name + "=\"");
		if (at < 0) {
			return null;
		}
		int from = at + name.length() + 4;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static StandInServer.Reply photo(StandInServer.Request request) throws Exception {
		String[] parts = request.path.split("/");
		if (parts.length != 4 || !Arrays.asList(KINDS).contains(parts[3])) {
			return null;
		}
		String id = parts[2];
		for (Upload upload : uploads()) {
			if (upload.id.equals(id)) {
				boolean jpeg = upload.file.length > 1 && (upload.file[0] & 0xff) == 0xff && (upload.file[1] & 0xff) == 0xd8;
				return new StandInServer.Reply(200, jpeg ? "image/jpeg" : "application/octet-stream", upload.file);
			}
		}
		JSONObject feeds = feeds();
		for (Iterator<String> paths = feeds.keys(); paths.hasNext();) {
			JSONArray photos = feeds.getJSONObject(paths.next()).getJSONArray("photos");
			for (int i = 0; i < photos.length(); i++) {
				JSONObject photo = photos.getJSONObject(i);
				if (photo.getString("id").equals(id)) {
					int w = photo.getInt("width");
					int h = photo.getInt("height");
					int divisor = parts[3].equals("original") ? 1 : parts[3].equals("primaryimage") ? 2 : (Math.max(w, h) + 95) / 96;
					return new StandInServer.Reply(200, "image/png", Png.solid(Integer.parseInt(photo.getString("color").substring(1), 16), w / divisor, h / divisor));
				}
			}
		}
		return null;
	}
}
