package unnamed;

import com.google.android.maps.MapView;
import com.valteno.android.common.application.WDTBaseApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Downloads the radar tiles of a frame in the background, each tile once, and redraws the
 * application's map view as each arrives. While disabled it fetches nothing.
 */
public final class TilePrefetcher {

	/**
	 * Created on the first getInstance call; AppTestState nulls it between tests so each test gets
	 * a fresh instance.
	 */
	private static TilePrefetcher instance;

	/**
	 * Two threads, so at most two tiles download at once; daemon threads never keep the JVM from
	 * exiting.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "TilePrefetcher");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Keys of the tiles being downloaded, so a tile is not queued twice.
	 */
	private final HashSet pending = new HashSet();

	/**
	 * Turning it off stops new queueing only; tasks already handed to the executor still run.
	 */
	private volatile boolean enabled = true;

	private TilePrefetcher() {
	}

	public static synchronized TilePrefetcher getInstance() {
		if (instance == null) {
			instance = new TilePrefetcher();
		}
		return instance;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Queues the download of each tile that is neither cached nor already queued.
	 * @param tiles the MapTiles of one frame
	 * @param layers comma separated layers the tiles show
	 * @param product comma separated styles of those layers
	 */
	public final void prefetch(ArrayList tiles, final String layers, final String product) {
		if (!this.enabled || tiles == null) {
			return;
		}
		for (Object obj : tiles) {
			final MapTile tile = (MapTile) obj;
			if (TileImageProvider.getCachedBitmap(tile.getX(), tile.getY(), tile.getZoom(), layers, product, tile.getTimes()) != null) {
				continue;
			}
			// The key includes layers and product, so the same x, y, zoom and times in another
			// layer or style is a separate tile.
			final String key = new MapTile(tile.getX(), tile.getY(), tile.getZoom(), layers, product, tile.getTimes()).getKey();
			synchronized (this.pending) {
				// Checking and adding under one lock means two callers can never both queue the
				// same key.
				if (!this.pending.add(key)) {
					continue;
				}
			}
			this.executor.execute(new Runnable() {
				@Override
				public void run() {
					boolean loaded = TileImageProvider.load(tile.getX(), tile.getY(), tile.getZoom(), layers, product, tile.getTimes());
					// Removed whether or not the load worked, so a failed tile can be queued again
					// by a later prefetch.
					synchronized (pending) {
						pending.remove(key);
					}
					if (loaded) {
						MapView mapView = WDTBaseApplication.getInstance().getMapView();
						if (mapView != null) {
							// postInvalidate, not invalidate, because this runs on a worker
							// thread, not the UI thread.
							mapView.postInvalidate();
						}
					}
				}
			});
		}
	}
}
