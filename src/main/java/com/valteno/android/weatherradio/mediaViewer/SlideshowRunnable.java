/*
 * Runs one slideshow step: it shows the spinner, starts loading the current frame into the image
 * view, moves the shared frame index forward, and posts itself again on the activity's handler.
 */
package com.valteno.android.weatherradio.mediaViewer;

import android.view.View;

final class SlideshowRunnable implements Runnable
{
	final WDTMediaViewerActivity activity;
	
	SlideshowRunnable(WDTMediaViewerActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		
		// The frame duration is stored in seconds as a Float, so 0.5 becomes 500 ms.
		int duration = (int) (1000 * (Float) activity.slideshowSettings.get("frameDuration"));
		
		// show spinner
		activity.spinner.setVisibility(View.VISIBLE);
		
		// start loading the current frame
		activity.imageLoader.loadWithCallback((String) activity.frameUrls.get(activity.currentFrame), activity.imageView, activity);
		
		activity.currentFrame++;
		
		// start over
		if (activity.currentFrame >= activity.frameUrls.size()) {
			activity.currentFrame = 0;
			// After the last frame, the index goes back to 0 and the longer pause duration
			// replaces the frame delay.
			duration = (int) (1000 * (Float) activity.slideshowSettings.get("pauseDuration"));
		}
		
		activity.handler.postDelayed(activity.slideshowRunnable, duration);
	}
}
