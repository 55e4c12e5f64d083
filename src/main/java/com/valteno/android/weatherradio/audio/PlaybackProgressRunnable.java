/*
 * Ticks once a second on the service's handler. While the service reports playing, it copies the
 * MediaPlayer's position and duration into the service's static fields. It then broadcasts them as
 * "counter" and "mediamax" under SEEK_PROGRESS_ACTION.
 */
package com.valteno.android.weatherradio.audio;

import android.os.Bundle;

import unnamed.AppIntents;

final class PlaybackProgressRunnable implements Runnable {	
	@Override
	final public void run() {
        if (WDTAlertPlaybackService.mediaPlayer.isPlaying()) {
        	WDTAlertPlaybackService.seekPosition = WDTAlertPlaybackService.mediaPlayer.getCurrentPosition();
        	WDTAlertPlaybackService.mediaDuration = WDTAlertPlaybackService.mediaPlayer.getDuration();
        	
        	Bundle progress = new Bundle();
            progress.putInt("counter", WDTAlertPlaybackService.seekPosition);
            progress.putInt("mediamax", WDTAlertPlaybackService.mediaDuration);
            AppIntents.broadcastParcelable(WDTAlertPlaybackService.SEEK_PROGRESS_ACTION, progress);
        }
        // It reposts itself on every tick, even while paused. The loop only ends when stop or
        // onDestroy removes the callback.
        WDTAlertPlaybackService.playbackHandler.postDelayed(this, 1000L);
    }
}
