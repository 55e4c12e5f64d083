/*
 * Stand-in server (see StandInServer): the radar service of the map overlays.
 * - radar.example/radar/timeseries?layers=a,b: for each layer of data/radar/radar.json the frame
 *   times (yyyy-MM-dd'T'HH:mm:ss UTC, oldest first) up to now, plus "timestamp" (the issue time);
 *   404 for a layer the data set does not have.
 * - radar.example/radar/tile?x&y&z&layers&styles&times: a 256-pixel Web Mercator tile as a PNG,
 *   computed for its x/y/zoom and each layer's time from the data set's echo and alert areas, the
 *   layers drawn over each other in order; x wraps round the world, a y off the map gives an empty
 *   tile; 400 when the times do not match the layers, 404 for an unknown layer.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

final class RadarEndpoints {
	private static final int SIZE = 256;
	private static final double KM_PER_DEGREE = 111.2;

	private RadarEndpoints() {
	}

	static void register(StandInServer server) {
		server.handle("radar.example", "/radar/timeseries", RadarEndpoints::timeSeries);
		server.handle("radar.example", "/radar/tile", RadarEndpoints::tile);
	}

	private static SimpleDateFormat utc() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	private static StandInServer.Reply timeSeries(StandInServer.Request request) throws Exception {
		JSONObject layers = new JSONObject(StandInServer.readData("radar/radar.json")).getJSONObject("layers");
		SimpleDateFormat format = utc();
		long now = System.currentTimeMillis();
		JSONObject reply = new JSONObject();
		for (String name : request.param("layers").split(",")) {
			JSONObject layer = layers.optJSONObject(name);
			if (layer == null) {
				return StandInServer.Reply.text(404, "text/plain", "unknown layer " + name);
			}
			long interval = layer.getLong("intervalMinutes") * 60000L;
			long last = now / interval * interval;
			JSONArray times = new JSONArray();
			for (int i = layer.getInt("frames") - 1; i >= 0; i--) {
				times.put(format.format(new Date(last - i * interval)));
			}
			reply.put(name, times);
		}
		reply.put("timestamp", new JSONArray().put(format.format(new Date(now / 60000L * 60000L))));
		return StandInServer.Reply.text("application/json", reply.toString());
	}

	private static StandInServer.Reply tile(StandInServer.Request request) throws Exception {
		JSONObject data = new JSONObject(StandInServer.readData("radar/radar.json"));
		int z = Integer.parseInt(request.param("z"));
		int x = Integer.parseInt(request.param("x"));
		int y = Integer.parseInt(request.param("y"));
		String[] layers = request.param("layers").split(",");
		String[] styles = request.param("styles").split(",", -1);
		String[] times = request.param("times").split(",");
		if (z < 0 || z > 22 || times.length != layers.length) {
			return StandInServer.Reply.text(400, "text/plain", "bad tile request");
		}
		int[] argb = new int[SIZE * SIZE];
		int n = 1 << z;
		x = ((x % n) + n) % n;
		for (int i = 0; i < layers.length; i++) {
			JSONObject layer = data.getJSONObject("layers").optJSONObject(layers[i]);
			if (layer == null) {
				return StandInServer.Reply.text(404, "text/plain", "unknown layer " + layers[i]);
			}
			if (y < 0 || y >= n) {
				continue;
			}
			long time = utc().parse(times[i]).getTime();
			String style = i < styles.length ? styles[i] : "";
			String kind = layer.getString("kind");
			if (kind.equals("alerts")) {
				drawAlerts(argb, data, layer.getJSONArray("types"), style.equals("wapo"), x, y, z);
			} else {
				drawEchoes(argb, data, kind, time, x, y, z);
			}
		}
		return new StandInServer.Reply(200, "image/png", Png.encode(SIZE, SIZE, argb, true));
	}

	/** Radar reflectivity bands or cloud cover of the data set's areas, moved to the given time. */
	private static void drawEchoes(int[] argb, JSONObject data, String kind, long time, int x, int y, int z) throws Exception {
		JSONArray list = data.getJSONArray(kind);
		// Hours from the middle of the six-hour cycle the areas move through.
		double hours = ((time / 60000L) % 360 - 180) / 60.0;
		double[][] areas = new double[list.length()][];
		for (int a = 0; a < areas.length; a++) {
			JSONObject area = list.getJSONObject(a);
			JSONArray motion = area.getJSONArray("motion");
			areas[a] = new double[] {area.getDouble("lat") + motion.getDouble(1) * hours / KM_PER_DEGREE,
					area.getDouble("lon"), motion.getDouble(0) * hours, area.getDouble("radiusKm"), area.getDouble("peak")};
		}
		JSONArray bandList = data.getJSONArray("radarBands");
		double[] thresholds = new double[bandList.length()];
		int[] bandColors = new int[bandList.length()];
		for (int b = 0; b < thresholds.length; b++) {
			thresholds[b] = bandList.getJSONArray(b).getDouble(0);
			bandColors[b] = (int) Long.parseLong(bandList.getJSONArray(b).getString(1).substring(1), 16);
		}
		double world = SIZE * Math.pow(2, z);
		for (int py = 0; py < SIZE; py++) {
			double lat = latitude((y * SIZE + py + 0.5) / world);
			double kmPerLon = KM_PER_DEGREE * Math.cos(Math.toRadians(lat));
			for (int px = 0; px < SIZE; px++) {
				double lon = (x * SIZE + px + 0.5) / world * 360.0 - 180.0;
				double value = 0;
				for (double[] area : areas) {
					double dx = (lon - area[1]) * kmPerLon - area[2];
					double dy = (lat - area[0]) * KM_PER_DEGREE;
					double d = Math.sqrt(dx * dx + dy * dy) / area[3];
					if (d < 1) {
						double v = kind.equals("radar") ? area[4] * (1 - d) + 4 * Math.sin(lat * 9) * Math.cos(lon * 11)
								: area[4] * (1 - d * d);
						value = Math.max(value, v);
					}
				}
				int color = 0;
				if (kind.equals("radar")) {
					for (int b = 0; b < thresholds.length; b++) {
						if (value >= thresholds[b]) {
							color = bandColors[b];
						}
					}
				} else if (value > 0.05) {
					color = ((int) (Math.min(1, value) * 220) << 24) | 0x9098A0;
				}
				argb[py * SIZE + px] = over(color, argb[py * SIZE + px]);
			}
		}
	}

	/** The alert boxes of the given types: filled with a border, or the border alone ("wapo"). */
	private static void drawAlerts(int[] argb, JSONObject data, JSONArray types, boolean outline, int x, int y, int z) throws Exception {
		JSONArray alerts = data.getJSONArray("alerts");
		JSONObject colors = data.getJSONObject("alertColors");
		double world = SIZE * Math.pow(2, z);
		int border = outline ? 4 : 3;
		for (int a = 0; a < alerts.length(); a++) {
			JSONObject alert = alerts.getJSONObject(a);
			String type = alert.getString("type");
			if (!types.toString().contains("\"" + type + "\"")) {
				continue;
			}
			JSONArray box = alert.getJSONArray("box");
			int rgb = Integer.parseInt(colors.getString(type).substring(1), 16);
			double top = worldY(box.getDouble(2)) * world - y * SIZE;
			double bottom = worldY(box.getDouble(0)) * world - y * SIZE;
			double left = (box.getDouble(1) + 180.0) / 360.0 * world - x * SIZE;
			double right = (box.getDouble(3) + 180.0) / 360.0 * world - x * SIZE;
			for (int py = Math.max(0, (int) top); py < Math.min(SIZE, Math.ceil(bottom)); py++) {
				for (int px = Math.max(0, (int) left); px < Math.min(SIZE, Math.ceil(right)); px++) {
					boolean edge = px - left < border || right - px <= border || py - top < border || bottom - py <= border;
					int color = edge ? 0xFF000000 | rgb : outline ? 0 : 0x50000000 | rgb;
					argb[py * SIZE + px] = over(color, argb[py * SIZE + px]);
				}
			}
		}
	}

	private static double latitude(double worldY) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
	}

	private static double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	/** Source-over blending of two unpremultiplied ARGB colours. */
	private static int over(int src, int dst) {
		int sa = src >>> 24;
		int da = dst >>> 24;
		if (sa == 0) {
			return dst;
		}
		int oa = sa + da * (255 - sa) / 255;
		int out = oa << 24;
		for (int shift = 0; shift < 24; shift += 8) {
			int s = (src >> shift) & 0xFF;
			int d = (dst >> shift) & 0xFF;
			out |= ((s * sa + d * da * (255 - sa) / 255) / oa) << shift;
		}
		return out;
	}
}
