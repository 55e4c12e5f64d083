package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Locale;
import java.util.TimerTask;

/**
 * Draws animated radar tiles over the map, refreshing the time series every two minutes and
 * cycling through frameCount frames.
 */
public final class RadarOverlay extends Overlay implements RadarDataListener {

	Context context;
	private HashMap loadedTiles;
	
	private HashMap countedTiles;

	protected MapView mapView;

	protected final int minFrames = 2;
	protected final int maxFrames = 2;
	
	protected int currentZoom = -1;

	protected boolean showProgress = true;
	protected boolean showLabel = true;
	
	private ProgressBar progress;
	
	private int totalTileCount;
	private int loadedTileCount;
	int frameCount;
	int frameIndex;
	int frameTick;
	ArrayList frames;

	protected TextView labelView;
	
	RadarFetchTask loadTask;

	protected GestureDetector gestureDetector;
	protected Paint paint;
	
	protected String layers;
	protected String layerName;
	protected String product;
	
	int layerIndex = 0;
	
	Handler handler = new Handler();
	Handler delayHandler = new Handler();
	
	TimerTask refreshTask = new RefreshTask(this);
	
	Runnable frameTask = new FrameAdvanceTask(this);

	private int primaryPointerId = -1;
	private int secondaryPointerId = -1;
	private PointF firstTouch;
	private PointF secondTouch;
	private float movedDistance;
	private int touchMode = 0;
	private long touchStartTime;

	/**
	 * Constructs a new RadarOverlay
	 * @param c context
	 * @param mapView map on which to draw the overlay
	 * @param progress progress bar to update when loading tiles
	 */
	public RadarOverlay(Context c, MapView mapView, ProgressBar progress) {
		super();
		this.mapView = mapView;
		
		this.paint = new Paint();
		
		this.gestureDetector = new GestureDetector(c, new DoubleTapZoomListener(this));
		this.context = c;
		this.currentZoom = this.mapView.getZoomLevel();
		
		this.progress = progress;
		this.frameCount = 1;

		if (this.progress == null) { this.showProgress = false; }

	}

	/**
	 * Stops updating the date label
	 */
	public final void hideLabel() { this.showLabel = false; }

	/**
	 * Manually specify how many frames to show in the animation.
	 * @param frames number of frames
	 */
	public final void setFrameCount(int frames) { this.frameCount = frames; }

	/**
	 * Specifies a TextView in which the date and time of the forecast will be shown.
	 * @param view text view where date and time will be shown
	 */	
	public final void setLabelView(TextView view) { this.labelView = view; }
	
	protected final void updateLabel(String dateStr) {
		if (this.labelView != null) {
			// The date string is parsed as UTC and shown in local 12-hour time, for example " 3:05
			// PM".
			long d = TimeUtils.parseUtcMillis(dateStr, "yyyy-MM-dd'T'HH:mm:ss");
			this.labelView.setText(TimeUtils.formatTime(d, "%l:%M %p"));
		}
	}

	/**
	 * Specify a radar layer and overlays to get ready to start loading.
	 * @param layer name of the layer to load
	 * @param overlays comma separated format string of layers into which the layer name is inserted
	 * @param product forecast / wind speed wx product
	 */
	public final void setSource(String layer, String overlays, String product) {
		this.layerName = layer;
		this.product = product;

		if (overlays != null) {
			// The overlays string is a format pattern with one %s; for example "base,%s" with
			// layer "radar" gives "base,radar".
			this.layers = String.format(overlays, layer);
		}
		else { this.layers = layer; }

		boolean found = false;

		// Remember where we are
		String [] originalLayers = this.layers.split(",");
		// layerIndex is the position of the chosen layer in the comma list, used later to pick
		// that layer's time from a tile's times string. It keeps its old value when the layer is
		// absent.
		for (int i = 0; !found && i < originalLayers.length; i++) {
			if (originalLayers[i].equals(this.layerName)) {
				this.layerIndex = i; found = true;
			}
		}

		this.startLoading();
	}

	/**
	 * Sets the forecast time series data to be mapped to each
	 * tile for its x,y,z index.
	 * @param series mapping of key/value where the key is the layer name
	 * and the value is the series date times that are aligned as
	 * frames forward in time. For example, the first item of all the arrays
	 * will represent frame #1 of the animation.
	 */
	@Override
	public final void setTimeSeries(HashMap series) {
		// A null series means the fetch failed, so an error dialog is shown and the current frames
		// are left unchanged.
		if(series == null) {
			this.showServerError();
			return;
		}

		if (this.progress == null) { this.showProgress = false; }

		// Initialize hashmaps
		this.loadedTiles = new HashMap();
		this.countedTiles = new HashMap();

		HashMap revisedSeries = new HashMap();

		ArrayList seriesKeys = new ArrayList(series.keySet());
		ArrayList seriesValues = (ArrayList)series.get(RadarFetchTask.timestampKey);

		// Update the label with the first listed date time
		this.updateLabel((String)seriesValues.get(0));

		// Remove this key so we don't overlap the frame sequence
		seriesKeys.remove(RadarFetchTask.timestampKey);

		if (seriesKeys.contains(this.layerName)) {
			seriesKeys.remove(this.layerName);
		}
		ArrayList detail = (ArrayList)series.get(this.layerName);

		ArrayList detailTimes = new ArrayList();
		
		// The chosen layer's own series is the reference timeline that every other layer is
		// aligned to.
		for (Object obj : detail) {
			String date = (String)obj;
			if (date != null) {
				try { detailTimes.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(date)); }
				catch (ParseException e) { e.printStackTrace(); }
			}
		}

		revisedSeries.put(this.layerName, detail);
		
		// Parse the time series into Dates
		// Loop over remaining series to sync frames
		Date latestDate;
		ListIterator itr = seriesKeys.listIterator();
		while (itr.hasNext()) {
			String s = (String)itr.next();

			// Parse the distance date time series into actual dates
			ArrayList timeSeries = (ArrayList)series.get(s);
			ArrayList revisedSeriesValues = new ArrayList();
			
			for (Object obj : timeSeries) {
				String date = (String)obj;
				try { revisedSeriesValues.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(date)); }
				catch (ParseException e) { e.printStackTrace(); }
			}

			// Align the oldest object with the first object of the detail frames
			ArrayList tmpList = new ArrayList();
			
			// For each reference time, the latest time in this series strictly earlier than it is
			// taken. If none is earlier, the first element is used. For example, times 10:00 and
			// 10:10 aligned to a reference of 10:05 give 10:00.
			if (revisedSeriesValues.size() > 0) {
				// Initialize first latest date
				latestDate = (Date)revisedSeriesValues.get(0);

				//Loop over the detail frame dates (the real source)
				Iterator timeItr = detailTimes.iterator();
				while(timeItr.hasNext()) {
					Date d2 = (Date)timeItr.next();
					//Loop over this series and find the last date before the detail
					//date. That should be the matching frame that we're looking for.
					for (Object obj : revisedSeriesValues) {
						Date d = (Date)obj;
						if (d2.after(d)) { latestDate = d; }
					}
					if (latestDate != null) {
						tmpList.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(latestDate));
					}
				}
			}
			revisedSeries.put(s, tmpList);
		}

		// Reverse the detail times
		ArrayList reversedTimeSeries = (ArrayList)((ArrayList)revisedSeries.get(this.layerName)).clone();
		Collections.reverse(reversedTimeSeries);

		ArrayList frameTimes = new ArrayList();
		// Loop over detail indices (number of frames)
		ArrayList frameDates = new ArrayList();
		
		// Requires every layer's series to hold at least frameCount entries, or get(i) throws.
		for(int i = 0; i < this.frameCount; i++) {
			String dateStr = (String)reversedTimeSeries.get(i);
			// Keep this full frame time series for actual data requests
			if (dateStr != null) {
				try { frameDates.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(dateStr)); }
				catch (ParseException e) { e.printStackTrace(); }
			}
			
			// Construct layer names at the current index
			String [] layerArray = this.layers.split(",");
			ArrayList layerFrames = new ArrayList();
			for (String layer : layerArray) {
				ArrayList layerTimes =	(ArrayList)((ArrayList)revisedSeries.get(layer)).clone();
				Collections.reverse(layerTimes);

				String t = (String)layerTimes.get(i);
				if (t != null) { layerFrames.add(t); }
			}

			// Build comma delimited string by index
			String datesStr = "";
			for (Object obj : layerFrames) {
				String frame = (String)obj;
				datesStr += frame + ",";
			}
			// Joins one time per layer in layer order, for example "t1,t2". It fails on substring
			// if no layer produced a time.
			frameTimes.add(datesStr.substring(0, datesStr.length() - 1));
		}

		// Create frames with tiles
		int zoom = this.mapView.getZoomLevel() - 2;

		// Set the box of tiles
		Projection proj = this.mapView.getProjection();
		
		// Bottom left
		NormalizedPoint bl = this.toNormalized(proj.fromPixels(0, this.mapView.getHeight() - 1));
		// Tile index is the normalized coordinate times 2^zoom. For example, x = 0.3 at zoom 3
		// gives tile 2.
		int tile_x_start = (int)Math.floor(bl.x * Math.pow(2, zoom));
		// Normalized y grows southward, so the bottom-left corner gives the last tile row and the
		// top-right the first.
		int tile_y_end = (int)Math.floor(bl.y * Math.pow(2, zoom));

		// Top right
		NormalizedPoint tr = this.toNormalized(proj.fromPixels(this.mapView.getWidth() - 1, 0));
		int tile_x_end = (int)Math.floor(tr.x * Math.pow(2, zoom));
		int tile_y_start = (int)Math.floor(tr.y * Math.pow(2, zoom));

		// Create tiles for each frame
		this.frames = new ArrayList();

		this.totalTileCount = 0;

		for (Object obj : frameTimes) {
			ArrayList frame = new ArrayList();
			String dateStr = (String)obj;

			for (int x = tile_x_start; x <= tile_x_end; x++) {
				for (int y = tile_y_start; y <= tile_y_end; y++) {
					MapTile tile = new MapTile(x, y, zoom, this.layers, this.product, dateStr);
					frame.add(tile);

					// Both maps start false for every tile. countedTiles ensures each tile
					// advances the progress count only once.
					this.loadedTiles.put(tile.getKey(), false);
					this.countedTiles.put(tile.getKey(), false);

					this.totalTileCount++;
				}
			}
			this.frames.add(frame);
		}

		// Reverse the frame order
		Collections.reverse(this.frames);

		//Reset the current frame
		this.frameIndex = 0;
		this.frameTick = 0;

		this.handler.removeCallbacks(this.frameTask);
		// Any pending frame callback is removed first, so only one animation loop runs.
		this.handler.post(this.frameTask);

		this.loadedTileCount = 0;

		if (this.showProgress) {
			this.progress.setVisibility(View.VISIBLE);
			this.progress.setMax(this.totalTileCount);
			this.progress.setProgress(this.loadedTileCount);
		}

		this.loadTask = null;
	}

	/**
	 * Specifies if a progress bar will be used to show
	 * the number of PNG tiles that are pending load and have
	 * finished loading.
	 * @param show specifies if a progress bar should be shown
	 */
	public final void setShowProgress(boolean show) { this.showProgress = show; }

	/**
	 * Stops the loading of data.
	 */
	public final void stopLoading() {
		if (this.loadTask != null) { this.loadTask.abort(); }
		this.handler.removeCallbacks(this.frameTask);
		this.delayHandler.removeCallbacks(this.refreshTask);
	}

	/**
	 * Alpha setting.
	 * @param alpha how transparent to make the panel (0 - 255)
	 */	
	public final void setAlpha(int alpha) {
		this.paint.setColor(Color.argb(alpha, 0, 0, 0));
		this.mapView.postInvalidate();
	}

	/**
	 * Display a dialog indicating that there was a server error
	 * and data cannot be retrieved at this time
	 */
	@Override
	public final void showServerError() {
		NetworkErrors.showErrorDialog(this.context,"Server could not be reached at this time, please try again later.");
		this.loadTask = null;
	}

	/**
	 * Draws the current radar overlay.
	 */
	@Override
	public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		// Bail out when there are no frames or the index is out of range.
		if (this.frames == null || this.frames.size() < this.frameIndex) { return; }

		// Tiles of the current frame
		ArrayList tileFrames = (ArrayList)this.frames.get(this.frameIndex);

		for (Object obj : tileFrames) {
			MapTile tile = (MapTile)obj;
			// World width in pixels at the tile's zoom: 256 * 2^zoom, for example 2048 at zoom 3.
			long mapSize = 256L << tile.getZoom();

			// The one-pixel inset on the top-left edge is balanced by growing the destination rect
			// by one pixel on each side, which hides seams between tiles.
			double topLng = RadarOverlay.pixelToLongitude(tile.getX() * 256.0 + 1.0, mapSize);
			double topLat = RadarOverlay.pixelToLatitude(tile.getY() * 256.0 + 1.0, mapSize);

			double bottomLng = RadarOverlay.pixelToLongitude((tile.getX() + 1) * 256.0, mapSize);
			double bottomLat = RadarOverlay.pixelToLatitude((tile.getY() + 1) * 256.0, mapSize);

			GeoPoint topLeft = new GeoPoint((int)(topLat * 1e6), (int)(topLng * 1e6));
			GeoPoint bottomRight = new GeoPoint((int)(bottomLat * 1e6), (int)(bottomLng * 1e6));

			Point topLeftPt = new Point();
			Point bottomRightPt = new Point();

			mapView.getProjection().toPixels(topLeft, topLeftPt);
			mapView.getProjection().toPixels(bottomRight, bottomRightPt);

			Rect src = new Rect(0,0, 255, 255);
			Rect dst = new Rect(topLeftPt.x - 1, topLeftPt.y - 1, bottomRightPt.x + 1, bottomRightPt.y + 1);

			// Check to see if the image from this url has been cached.
			final Bitmap cachedBitmap = TileImageProvider.getCachedBitmap(tile.getX(), tile.getY(), tile.getZoom(), this.layers, this.product, tile.getTimes());

			// If the tile has been cached then display it.
			if (cachedBitmap != null) {
				this.loadedTiles.put(tile.getKey(), true);
				if (!(Boolean)this.countedTiles.get(tile.getKey())) {
					this.countedTiles.put(tile.getKey(), true);
					this.loadedTileCount++;
					if (this.showProgress) { this.progress.setProgress(this.loadedTileCount); }
				}
				canvas.drawBitmap(cachedBitmap, src, dst, this.paint);
			}
		}

		// If all tiles have been loaded then hide the progress bar.
		if (this.loadedTileCount == this.totalTileCount) {
			if (this.showProgress) {
				this.progress.setProgress(this.loadedTileCount);
				this.progress.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent e, MapView mapView) {
		// When the gesture detector consumes the event (a double tap), it is reported as handled.
		// Otherwise false is returned so the map still pans and zooms.
		if (!this.gestureDetector.onTouchEvent(e)) {
			int action = e.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			// Finger down
			case MotionEvent.ACTION_DOWN:
				// Save this id for future use
				primaryPointerId = e.getPointerId(0);
				
				// Find where the pointer is located
				int pointerIndex = e.findPointerIndex(primaryPointerId);
				float x = e.getX(pointerIndex);
				float y = e.getY(pointerIndex);
				this.beginTouch(1, x, y);
				break;
				// Pointer comes down after first
			case MotionEvent.ACTION_POINTER_DOWN:
				// The new pointer is whichever of indexes 0 and 1 is not the primary one.
				if (e.getPointerId(1) == this.primaryPointerId) {
					this.secondaryPointerId = e.getPointerId(0);
				}
				else { this.secondaryPointerId = e.getPointerId(1); }
				pointerIndex = e.findPointerIndex(this.secondaryPointerId);

				x = e.getX(pointerIndex);
				y = e.getY(pointerIndex);
				this.beginTouch(2, x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// Loading stops while the map moves and restarts on ACTION_UP, because the visible
				// tile box changes.
				this.stopLoading();
				
				int primaryPointerIndex = e.findPointerIndex(this.primaryPointerId);
				int secondaryPointerIndex = e.findPointerIndex(this.secondaryPointerId);
				float x1, y1;
				float x2 = 0, y2 = 0;

				if (primaryPointerIndex != -1) {
					x1 = e.getX(primaryPointerIndex);
					y1 = e.getY(primaryPointerIndex);
					if (secondaryPointerIndex != -1) {
						x2 = e.getX(secondaryPointerIndex);
						y2 = e.getY(secondaryPointerIndex);
						this.trackTouch(x1, y1, x2, y2, true);
					}
					else { this.trackTouch(x1, y1, 0, 0, false); }
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				float x0 = e.getX();
				float y0 = e.getY();
				this.endTouch();

				this.secondaryPointerId = -1;

				//Recompute the primary pointer if this is the one that lifted
				int removedPointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK)
						>> MotionEvent.ACTION_POINTER_ID_SHIFT;

				if (e.getPointerId(removedPointerIndex) == this.primaryPointerId) {
					// The remaining finger becomes primary; this assumes exactly two pointers were
					// down.
					if (removedPointerIndex != 0) { primaryPointerIndex = 0; }
						else { primaryPointerIndex = 1; }
						this.primaryPointerId = e.getPointerId(primaryPointerIndex);
				}
				break;
			case MotionEvent.ACTION_UP:
				this.startLoading();
				x0 = e.getX();
				y0 = e.getY();
				this.endTouch();
				this.primaryPointerId = -1;
				break;
			}
		}
		else { return true; }
		return false;
	}

	/**
	 * Specifies the beginning touch coords and
	 * sets up the touch mode.
	 * @param mode touch mode
	 * @param x x coord
	 * @param y y coord
	 */
	private void beginTouch(int mode, float x, float y) {
		if (mode == 1) {
			this.touchMode = 1;
			this.firstTouch = new PointF(x, y);
		}
		else {
			this.touchMode = 2;
			this.secondTouch = new PointF(x, y);
			this.touchStartTime = System.currentTimeMillis();
		}
	}

	private void endTouch() {
		if (this.touchMode == 2) {
			long elapsedTime = System.currentTimeMillis() - this.touchStartTime;
			// A quick two-finger tap (under 20 px of total movement and under 1.25 s) zooms out
			// one level.
			if (this.movedDistance < 20.0 && elapsedTime < 1250) {
				int z = this.mapView.getZoomLevel();
				this.mapView.getController().setZoom(z - 1);
			}
		}
		// (0,0) marks "no touch recorded", which trackTouch tests for single-finger moves.
		this.firstTouch = new PointF(0,0);
		this.movedDistance = 0;
		this.touchMode = 0;
	}

	/**
	 * Handles normalization and distance calculations when touch events move around
	 * @param x1 x position of the first finger
	 * @param y1 y position of the first finger
	 * @param x2 x position of the second finger
	 * @param y2 y position of the second finger
	 * @param isMulti is this a multitouch movement
	 */
	private void trackTouch(float x1, float y1, float x2, float y2, boolean isMulti) {
		// Multitouch
		if (isMulti) {
			// Find change in x and y of first touch
			float changeX1 = x1 - this.firstTouch.x;
			float changeY1 = y1 - this.firstTouch.y;
	
			// Pythagorus
			float d1 = (float)Math.sqrt(changeX1*changeX1 + changeY1*changeY1);
	
			// Find change in x and y of second touch
			float changeX2 = x2 - this.secondTouch.x;
			float changeY2 = y2 - this.secondTouch.y;
	
			// Pythagorus
			float d2 = (float)Math.sqrt(changeX2*changeX2 + changeY2*changeY2);
	
			// Add total distance moved so far in this gesture
			this.movedDistance += d1;
			this.movedDistance += d2;
	
			// Save the current location
			this.firstTouch = new PointF(x1, y1);
			this.secondTouch = new PointF(x2, y2);
		}
		else {
			// With one finger, only the first position is recorded; single-finger movement is not
			// added to movedDistance.
			if (firstTouch.x == 0 && firstTouch.y == 0) {
				// Save the current location
				this.firstTouch = new PointF(x1, y1);
			}
		}
	}

	/**
	 * Converts a geographic point into Mercator coordinates
	 * normalized to a fraction out of 1.
	 * @param p point to convert
	 * @return new NormalizedPoint
	 */
	private NormalizedPoint toNormalized(GeoPoint p) {
		double lng = p.getLongitudeE6() / 1E6;
		double lat = p.getLatitudeE6() / 1E6 * Math.PI / 180.0;

		double tan = Math.tan(lat);
		double cos = Math.cos(lat);
		double ly = tan + 1.0 / cos;
		double latY = (1.0 - Math.log(ly) / Math.PI) / 2.0;
		double longX = lng * Math.PI / 180.0 / Math.PI;

		return new NormalizedPoint(this, (longX + 1.0) / 2.0, latY);
	}

	/**
	 * Converts a pixel x value into a longitude value
	 * @param pixelX x position in map pixels
	 * @param mapSize width of the map in pixels
	 * @return longitude
	 */
	private static double pixelToLongitude(double pixelX, long mapSize) {
		return 360.0 * (pixelX / mapSize - 0.5);
	}

	/**
	 * Converts a pixel y value into a latitude value
	 * @param pixelY y position in map pixels
	 * @param mapSize height of the map in pixels
	 * @return latitude
	 */
	private static double pixelToLatitude(double pixelY, long mapSize) {
		// Inverse Mercator for a pixel row. pixelY = mapSize/2 gives latitude 0.
		return 90.0 - 360.0 * Math.atan(Math.exp(-(0.5 - pixelY / mapSize) * 2.0 * Math.PI)) / Math.PI;
	}

	/**
	 * Initiates the task to load data tile series
	 */
	private void startLoading() {
		if (this.layers != null) {
			// Stopping first cancels any running fetch and pending refresh, so repeated calls
			// never stack refresh loops.
			this.stopLoading();

			// Fetch the time series
			this.loadTask = new RadarFetchTask(this, this.layers);
			this.loadTask.execute();

			// Reload periodically and keep looping
			this.delayHandler.postDelayed(this.refreshTask, TimeUtils.millisPerMinute * 2);
		}
	}

}
