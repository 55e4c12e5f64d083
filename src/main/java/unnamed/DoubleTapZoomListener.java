/*
 * Zooms the overlay's map in by one level on a double tap; RadarOverlay builds its GestureDetector
 * with this listener.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class DoubleTapZoomListener extends
		GestureDetector.SimpleOnGestureListener {
	final RadarOverlay overlay;
	
	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		int z =
				this.overlay.mapView.getZoomLevel();
		this.overlay.mapView.getController().setZoom(z + 1);

		// Returning true marks the tap as consumed, so RadarOverlay.onTouchEvent skips its own
		// touch tracking.
		return true;
	}

	DoubleTapZoomListener(RadarOverlay radarOverlay) {
		super();
		overlay = radarOverlay;
	}
}
