package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.valteno.android.common.networking.WebRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Radar tile images: downloads a tile's PNG from the radar server and keeps the decoded bitmaps
 * in a memory cache that the overlay draws from.
 */
final class TileImageProvider {

	/**
	 * %d x, %d y, %d zoom; then the layers, styles and frame times, each comma separated.
	 */
	static final String tileUrl = "http://radar.example/radar/tile?x=%d&y=%d&z=%d&layers=%s&styles=%s&times=%s";

	/**
	 * Sized in kilobytes: an eighth of the heap.
	 */
	private static final LruCache<String, Bitmap> cache =
			new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Counted in kilobytes to match the cache limit, and at least 1 so tiny
					// bitmaps still count. Example: a 256 by 256 ARGB_8888 tile is 262144 bytes,
					// counted as 256; a 64 MB heap gives an 8192 KB limit, room for 32 tiles.
					return Math.max(1, bitmap.getByteCount() / 1024);
				}
			};

	private TileImageProvider() {
	}

	/**
	 * @return the tile's image if it has been downloaded, else null
	 */
	static Bitmap getCachedBitmap(int x, int y, int zoom, String layers, String product, String times) {
		// Also null after the cache evicted the tile to stay under its limit.
		return cache.get(new MapTile(x, y, zoom, layers, product, times).getKey());
	}

	/**
	 * Downloads and caches the tile's image; runs on the caller's thread.
	 * @return true when the image is now in the cache
	 */
	static boolean load(int x, int y, int zoom, String layers, String product, String times) {
		// A null layers, product or times is sent as an empty parameter; commas go out as %2C.
		String url = String.format(tileUrl, x, y, zoom, encode(layers), encode(product), encode(times));
		byte[] data = new WebRequest(url).performRequest();
		if (data == null) {
			return false;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			return false;
		}
		// Keyed by MapTile, so getCachedBitmap finds it only with the same six values, times
		// included.
		cache.put(new MapTile(x, y, zoom, layers, product, times).getKey(), bitmap);
		return true;
	}

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
