package com.valteno.android.weatherradio.video;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.MediaController;

/**
 * The player controls of the video screen. While they are shown they take the keys, so Back in
 * full screen leaves full screen here, as the exit button does, instead of only hiding them.
 */
final class VideoMediaController extends MediaController {
	final WDTMediaVideoListActivity activity;

	VideoMediaController(Context context, WDTMediaVideoListActivity activity) {
		super(context);
		this.activity = activity;
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and the up event of Back are consumed in full screen; acting only on the
		// up runs the exit once per press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && activity.fullScreen) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				hide();
				// Takes the same path as the exit button.
				new ExitFullScreenListener(activity).onClick(null);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
