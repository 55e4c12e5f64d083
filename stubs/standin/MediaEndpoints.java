/*
 * Stand-in server (see StandInServer): the station's media. RSS 2.0 feeds (news, photos, videos,
 * with Media RSS and the animation extension the app's parser reads) are written from the item set
 * in data/media/feeds.json, also by feed id on the test feed host; their thumbnails, images and
 * animation frames are small PNGs drawn from the item's id and frame; each video item plays the
 * short clip data/media/forecast.mp4 and the live stream is an HLS playlist of the segment
 * data/media/live.ts; the blog's web pages list the news items and show each item.
 */
package standin;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MediaEndpoints {
	private static final String FEEDS = "http://feeds.station.example";
	private static final String VIDEO = "http://video.station.example";
	private static final String WEB = "http://www.station.example";
	private static final String MRSS = "http://search.yahoo.com/mrss/";
	private static final String ANIM = "urn:x-valteno.com:rss-animation-extension-1.0";

	private MediaEndpoints() {
	}

	static void register(StandInServer server) {
		server.handle("feeds.station.example", "/rss/*", MediaEndpoints::feedByName);
		server.handle("media.example", "/feeds", MediaEndpoints::feedById);
		server.handle("feeds.station.example", "/images/*", MediaEndpoints::image);
		server.handle("video.station.example", "/videos/*", MediaEndpoints::video);
		server.handle("video.station.example", "/live/*", MediaEndpoints::live);
		server.handle("www.station.example", "/blog/*", MediaEndpoints::blog);
	}

	private static JSONObject feeds() throws Exception {
		return new JSONObject(StandInServer.readData("media/feeds.json")).getJSONObject("feeds");
	}

	/** The item of any feed with this id, or null. */
	private static JSONObject item(String id) throws Exception {
		JSONObject feeds = feeds();
		for (Iterator<String> names = feeds.keys(); names.hasNext();) {
			JSONArray items = feeds.getJSONObject(names.next()).getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				if (items.getJSONObject(i).getString("id").equals(id)) {
					return items.getJSONObject(i);
				}
			}
		}
		return null;
	}

	/** /rss/NAME.xml: the feed of that name. */
	private static StandInServer.Reply feedByName(StandInServer.Request request) throws Exception {
		String file = request.path.substring("/rss/".length());
		if (!file.endsWith(".xml")) {
			return null;
		}
		JSONObject feed = feeds().optJSONObject(file.substring(0, file.length() - 4));
		return feed == null ? null : rss(file.substring(0, file.length() - 4), feed);
	}

	/** /feeds?id=N&t=rss: the feed with that id. */
	private static StandInServer.Reply feedById(StandInServer.Request request) throws Exception {
		if (!request.param("t").equals("rss")) {
			return StandInServer.Reply.text(400, "text/plain", "only t=rss is served");
		}
		JSONObject feeds = feeds();
		for (Iterator<String> names = feeds.keys(); names.hasNext();) {
			String name = names.next();
			if (String.valueOf(feeds.getJSONObject(name).getInt("id")).equals(request.param("id"))) {
				return rss(name, feeds.getJSONObject(name));
			}
		}
		return null;
	}

	private static String rfc822(String isoDate) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(Date.from(Instant.parse(isoDate)));
	}

	/**
	 * The feed as RSS 2.0. News items link to their blog page (a clip as enclosure), photo items
	 * carry their image as media:content and an animation's frames, and the video system's items
	 * give their clip as link href and again in a media:group with its poster.
	 */
	private static StandInServer.Reply rss(String name, JSONObject feed) throws Exception {
		long clipSize = StandInServer.dataFile("media/forecast.mp4").length();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<rss version=\"2.0\" xmlns:media=\"").append(MRSS).append("\" xmlns:anim=\"").append(ANIM).append("\">\n<channel>\n");
		xml.append("<title>").append(StandInServer.xml(feed.getString("title"))).append("</title>\n<link>").append(WEB).append("/</link>\n");
		JSONArray items = feed.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			String id = item.getString("id");
			xml.append("<item>\n<title>").append(StandInServer.xml(item.getString("title"))).append("</title>\n");
			String link = WEB + "/blog/" + id + ".html";
			if (name.equals("videos")) {
				link = VIDEO + "/videos/" + id + ".mp4";
				xml.append("<link href=\"").append(link).append("\"/>\n");
			} else {
				xml.append("<link>").append(link).append("</link>\n");
			}
			xml.append("<description>").append(StandInServer.xml(item.getString("description"))).append("</description>\n");
			xml.append("<pubDate>").append(rfc822(item.getString("date"))).append("</pubDate>\n");
			xml.append("<guid isPermaLink=\"false\">").append(name).append("-").append(id).append("</guid>\n");
			if (item.optBoolean("thumbnail")) {
				xml.append("<media:thumbnail url=\"").append(FEEDS).append("/images/").append(id).append("_thumb.png\" width=\"200\" height=\"114\"/>\n");
			}
			if (item.optBoolean("image")) {
				xml.append("<media:content url=\"").append(FEEDS).append("/images/").append(id).append(".png\" medium=\"image\" type=\"image/png\"/>\n");
			}
			if (item.optBoolean("video")) {
				String clip = VIDEO + "/videos/" + id + ".mp4";
				if (name.equals("videos")) {
					xml.append("<media:group>\n<media:content url=\"").append(clip).append("?src=rss\" medium=\"video\" type=\"video/mp4\" fileSize=\"").append(clipSize).append("\"/>\n");
					xml.append("<media:content url=\"").append(FEEDS).append("/images/").append(id).append(".png\" medium=\"image\"/>\n</media:group>\n");
				} else {
					xml.append("<enclosure url=\"").append(clip).append("\" type=\"video/mp4\" length=\"").append(clipSize).append("\"/>\n");
				}
			}
			JSONObject animation = item.optJSONObject("animation");
			if (animation != null) {
				xml.append("<anim:animation width=\"").append(animation.getInt("width")).append("\" height=\"").append(animation.getInt("height"))
						.append("\" cycles=\"").append(animation.getInt("cycles")).append("\" frameDuration=\"").append(animation.getDouble("frameDuration"))
						.append("\" pauseDuration=\"").append(animation.getDouble("pauseDuration")).append("\">\n");
				for (int f = 1; f <= animation.getInt("frames"); f++) {
					xml.append("<anim:frame url=\"").append(FEEDS).append("/images/").append(id).append("/frame").append(f).append(".png\"/>\n");
				}
				xml.append("</anim:animation>\n");
			}
			xml.append("</item>\n");
		}
		xml.append("</channel>\n</rss>\n");
		return StandInServer.Reply.text("application/rss+xml; charset=utf-8", xml.toString());
	}

	/**
	 * /images/ID_thumb.png (200x114), /images/ID.png (320x240) and /images/ID/frameN.png (the
	 * animation's size): a ground coloured from the item's id with a band whose place tells the
	 * frame.
	 */
	private static StandInServer.Reply image(StandInServer.Request request) throws Exception {
		String path = request.path.substring("/images/".length());
		if (!path.endsWith(".png")) {
			return null;
		}
		path = path.substring(0, path.length() - 4);
		int width = 320, height = 240, frame = 0;
		String id = path;
		JSONObject item;
		if (path.endsWith("_thumb")) {
			id = path.substring(0, path.length() - "_thumb".length());
			width = 200;
			height = 114;
			item = item(id);
			if (item == null || !item.optBoolean("thumbnail")) {
				return null;
			}
		} else if (path.contains("/frame")) {
			id = path.substring(0, path.indexOf("/frame"));
			item = item(id);
			JSONObject animation = item == null ? null : item.optJSONObject("animation");
			frame = Integer.parseInt(path.substring(path.indexOf("/frame") + "/frame".length()));
			if (animation == null || frame < 1 || frame > animation.getInt("frames")) {
				return null;
			}
			width = animation.getInt("width");
			height = animation.getInt("height");
		} else {
			item = item(id);
			if (item == null || !(item.optBoolean("image") || item.optBoolean("video"))) {
				return null;
			}
		}
		return new StandInServer.Reply(200, "image/png", png(width, height, id.hashCode(), frame));
	}

	/** A PNG of the id's colour, with a dark band across it at a height set by the frame. */
	private static byte[] png(int width, int height, int seed, int frame) throws Exception {
		int r = 64 + (seed & 0x7f), g = 64 + ((seed >> 8) & 0x7f), b = 64 + ((seed >> 16) & 0x7f);
		int bandTop = (height / 6) * (frame % 5), bandBottom = bandTop + height / 6;
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			boolean band = frame > 0 && y >= bandTop && y < bandBottom;
			Arrays.fill(pixels, y * width, (y + 1) * width, band ? (r / 3) << 16 | (g / 3) << 8 | b / 3 : r << 16 | g << 8 | b);
		}
		return Png.encode(width, height, pixels, false);
	}

	/** /videos/ID.mp4: the clip, for an item that has a video. */
	private static StandInServer.Reply video(StandInServer.Request request) throws Exception {
		String file = request.path.substring("/videos/".length());
		JSONObject item = file.endsWith(".mp4") ? item(file.substring(0, file.length() - 4)) : null;
		if (item == null || !item.optBoolean("video")) {
			return null;
		}
		return new StandInServer.Reply(200, "video/mp4", Files.readAllBytes(StandInServer.dataFile("media/forecast.mp4").toPath()));
	}

	/**
	 * /live/stream.m3u8: a live HLS playlist of the last three 2-second segments, numbered from the
	 * clock; /live/segN.ts: a segment.
	 */
	private static StandInServer.Reply live(StandInServer.Request request) throws Exception {
		String file = request.path.substring("/live/".length());
		if (file.equals("stream.m3u8")) {
			long sequence = System.currentTimeMillis() / 2000;
			StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n");
			playlist.append("#EXT-X-MEDIA-SEQUENCE:").append(sequence).append('\n');
			for (long n = sequence; n < sequence + 3; n++) {
				playlist.append("#EXTINF:2.0,\nseg").append(n).append(".ts\n");
			}
			return StandInServer.Reply.text("application/vnd.apple.mpegurl", playlist.toString());
		}
		if (file.matches("seg\\d+\\.ts")) {
			return new StandInServer.Reply(200, "video/mp2t", Files.readAllBytes(StandInServer.dataFile("media/live.ts").toPath()));
		}
		return null;
	}

	/** /blog/: the list of news posts; /blog/ID.html: the page of a feed item. */
	private static StandInServer.Reply blog(StandInServer.Request request) throws Exception {
		JSONObject data = new JSONObject(StandInServer.readData("media/feeds.json"));
		JSONArray items = data.getJSONObject("feeds").getJSONObject("news").getJSONArray("items");
		String station = data.getString("station");
		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>");
		if (request.path.equals("/blog/")) {
			html.append(StandInServer.xml(station)).append(" Blog</title></head><body><h1>").append(StandInServer.xml(station))
					.append(" Blog</h1>\n<ul>\n");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				html.append("<li><a href=\"").append(WEB).append("/blog/").append(item.getString("id")).append(".html\">")
						.append(StandInServer.xml(item.getString("title"))).append("</a></li>\n");
			}
			html.append("</ul>\n");
		} else {
			String file = request.path.substring("/blog/".length());
			JSONObject post = file.endsWith(".html") ? item(file.substring(0, file.length() - 5)) : null;
			if (post == null) {
				return null;
			}
			String title = StandInServer.xml(post.getString("title"));
			html.append(title).append("</title></head><body><h1>").append(title).append("</h1>\n<p><i>")
					.append(rfc822(post.getString("date"))).append("</i></p>\n").append(post.getString("description")).append('\n');
			html.append("<p><a href=\"").append(WEB).append("/blog/\">").append(StandInServer.xml(station)).append(" Blog</a></p>\n");
		}
		html.append("</body></html>\n");
		return StandInServer.Reply.text("text/html; charset=utf-8", html.toString());
	}
}
