package unnamed;

import java.util.HashMap;

/**
 * Receives the outcome of a RadarFetchTask: the time series per layer, or null when the fetch
 * failed.
 */
public interface RadarDataListener {
	/**
	 * @param series layer name to its list of frame times ("yyyy-MM-dd'T'HH:mm:ss", UTC, oldest
	 * first), plus RadarFetchTask.timestampKey to the list holding the series' issue time; null when
	 * the fetch failed
	 */
	void setTimeSeries(HashMap series);

	/**
	 * RadarFetchTask never calls this; it reports failure through setTimeSeries(null).
	 */
	void showServerError();
}
