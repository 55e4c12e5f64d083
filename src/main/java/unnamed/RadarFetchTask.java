package unnamed;

import com.valteno.android.common.networking.ResponseListener;
import com.valteno.android.common.networking.WebRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Fetches the time series of a comma separated list of radar layers and hands it to the listener
 * on the UI thread. The reply is a JSON object with one array of frame times per layer name and
 * the series' issue time under timestampKey.
 */
final class RadarFetchTask implements ResponseListener {

	/**
	 * Key of the issue time list in the series, next to the layer names.
	 */
	static final String timestampKey = "timestamp";

	/**
	 * %s takes the comma separated layer names.
	 */
	static final String timeSeriesUrl = "http://radar.example/radar/timeseries?layers=%s";

	private final RadarDataListener listener;
	private final String layers;
	private final WebRequest request;

	RadarFetchTask(RadarDataListener listener, String layers) {
		this.listener = listener;
		this.layers = layers;
		// Layer names are URL-encoded, so "a,b" goes out as "a%2Cb".
		this.request = new WebRequest(String.format(timeSeriesUrl, encode(layers)));
	}

	/**
	 * Starts the fetch; the listener hears of it once, unless abort() comes first.
	 */
	final void execute() {
		// A reply comes to onResponseReceived, a failure to onRequestComplete.
		this.request.execute(this);
	}

	/**
	 * Cancels the fetch; the listener hears nothing of it.
	 */
	final void abort() {
		this.request.cancelAll();
	}

	@Override
	public final void onResponseReceived(WebRequest req, byte[] response) {
		HashMap series = null;
		try {
			// Every value must be an array; one that is not makes the whole series null.
			JSONObject json = new JSONObject(new String(response, "UTF-8"));
			series = new HashMap();
			for (Iterator keys = json.keys(); keys.hasNext(); ) {
				String key = (String) keys.next();
				JSONArray times = json.getJSONArray(key);
				ArrayList list = new ArrayList();
				for (int i = 0; i < times.length(); i++) {
					list.add(times.getString(i));
				}
				series.put(key, list);
			}
			// A reply without the issue time or without a layer's series is not a usable series.
			if (!series.containsKey(timestampKey)) {
				series = null;
			} else {
				// Split on commas with no trimming, so "a, b" looks for "a" and " b".
				for (String layer : this.layers.split(",")) {
					if (!series.containsKey(layer)) {
						series = null;
						break;
					}
				}
			}
		} catch (JSONException e) {
			series = null;
		} catch (UnsupportedEncodingException e) {
			series = null;
		}
		// Delivered even when null, so the listener hears of a bad reply as well.
		this.listener.setTimeSeries(series);
	}

	@Override
	public final void onRequestComplete(WebRequest req) {
		// Called only when the request failed.
		this.listener.setTimeSeries(null);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
