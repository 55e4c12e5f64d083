/*
 * Starts a fresh radar fetch for the overlay's layers, then reposts itself on the delay handler
 * every two minutes; stopLoading removes it to end the loop.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
					@Override
					public final void run() {
						this.overlay.loadTask =
								new RadarFetchTask(this.overlay, this.overlay.layers);
						this.overlay.loadTask.execute();

						// Reload periodically and keep looping
						this.overlay.delayHandler.postDelayed(
								this.overlay.refreshTask, TimeUtils.millisPerMinute * 2);
					}

	final RadarOverlay overlay;

	RefreshTask(RadarOverlay radarOverlay) {
		super();
		overlay = radarOverlay;
	}

}
