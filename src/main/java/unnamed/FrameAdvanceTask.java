package unnamed;

import java.util.ArrayList;

/**
 * Animation step: posted every 300 ms, it prefetches the current frame's tiles and advances the
 * frame index.
 */
final class FrameAdvanceTask implements Runnable {
	
	@Override
	public final void run() {
		// Prefetch the tiles of the current frame
		TilePrefetcher.getInstance().prefetch((ArrayList)this.overlay.frames
				.get(this.overlay.frameIndex), this.overlay.layers, this.overlay.product);
		// Tick increases while on the last frame
		if (this.overlay.frameIndex == this.overlay.frameCount - 1) {
			this.overlay.frameTick += 1;
		}

		// Pause for a short delay once reaching the last frame
		if (this.overlay.frameTick > 3) { this.overlay.frameTick = 0; }

		// Advance frame
		if (this.overlay.frameTick == 0) {
			this.overlay.frameIndex += 1;
		}

		if (this.overlay.frameIndex >= this.overlay.frameCount) { this.overlay.frameIndex = 0; }

		// Redraw only when the frame changed. A single-frame animation redraws on its one run.
		if (this.overlay.frameTick == 0 || this.overlay.frameCount == 1) {
			// Redraw
			this.overlay.mapView.invalidate();

			if (this.overlay.showLabel) {
				// Update the label with the current image time
				ArrayList frames = (ArrayList)this.overlay.frames
						.get(this.overlay.frameIndex);

				// Make sure we have something to work with
				if (frames != null && frames.size() > 0) {
					// Pick any tile at the current frame, they should
					// have the same times per frame
					MapTile t = (MapTile)frames.get(0);
					String[] frameDates = t.getTimes().split(",");

					// Skipped when the tile's times string has fewer entries than layerIndex + 1.
					if (frameDates.length >= this.overlay.layerIndex + 1) {
						this.overlay.updateLabel(frameDates[this.overlay.layerIndex]);
					}
				}
			}
		}

		// Rotate through each frame
		if (this.overlay.frameCount > 1) {
			this.overlay.handler.postDelayed(
					this.overlay.frameTask, 300);
		}
	}

	final RadarOverlay overlay;
	
	FrameAdvanceTask(RadarOverlay radarOverlay) {
		overlay = radarOverlay;
	}
}
