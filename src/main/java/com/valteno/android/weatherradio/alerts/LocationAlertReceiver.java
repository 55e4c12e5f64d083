/*
 * Passes the playback service's local broadcasts on to the location alert detail activity. Buffer
 * broadcasts carry an int status in "data", which the service sets as follows: 1 just before
 * preparing, 0 once prepared and started, 2 on completion and 3 on error. Both 2 and 3 are handled
 * as stopped. Seek progress broadcasts carry a Bundle with the position in "counter" and the
 * duration in "mediamax" (milliseconds), which update the activity's seek bar.
 */
package com.valteno.android.weatherradio.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;

final class LocationAlertReceiver extends BroadcastReceiver {
	final WDTLocationAlertDetailActivity activity;
	
	public LocationAlertReceiver(WDTLocationAlertDetailActivity activity) {
		this.activity = activity;
    }

	public final void register(Context context) {
		IntentFilter filter = new IntentFilter(WDTAlertPlaybackService.BUFFER_ACTION);
		filter.addAction(WDTAlertPlaybackService.SEEK_PROGRESS_ACTION);
		LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
	}
	
	public final void unregister(Context context){
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
	
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if (action.equals(WDTAlertPlaybackService.BUFFER_ACTION)) {
          // If "data" is missing, the status defaults to 1, so the button shows processing.
          switch (intent != null ? intent.getIntExtra("data", 1) : 1) {
          case 0:
          	WDTLocationAlertDetailActivity.handlePlaybackStarted(this.activity);
          	break;
          case 1:
        	this.activity.playButton.startProcessing();
        	break;
          case 2:
          case 3:
        	WDTLocationAlertDetailActivity.handlePlaybackStopped(this.activity);
            break;
          }
        } else {
        	if (action.equals(WDTAlertPlaybackService.SEEK_PROGRESS_ACTION)){
        		// The service is shared, so progress is applied only while
        		// activity.isCurrentAudio() returns true.
        		if (this.activity.isCurrentAudio()) {
        			Bundle data = intent.getBundleExtra("data");
        			int position = data.getInt("counter");
        			this.activity.durationMs = data.getInt("mediamax");
        			// The max is set before the progress because SeekBar clamps progress to the
        			// current max. For example, a position of 45000 against an old max of 30000
        			// would show as 30000.
        			this.activity.seekBar.setMax(this.activity.durationMs);
        			this.activity.seekBar.setProgress(position);
        			WDTLocationAlertDetailActivity.handleProgressUpdate(this.activity, position);
           		}
        	}
        }
	}
}
