package com.valteno.android.weatherradio.audio;

import android.os.Bundle;

import unnamed.AppIntents;

/**
 * Once a second sends position and duration to screens while playing; it keeps rescheduling itself
 * until removed from the handler.
 */
final class PlaybackProgressRunnable implements Runnable {	
	@Override
	final public void run() {
        if (WDTAlertPlaybackService.mediaPlayer.isPlaying()) {
        	WDTAlertPlaybackService.seekPosition = WDTAlertPlaybackService.mediaPlayer.getCurrentPosition();
        	WDTAlertPlaybackService.mediaDuration = WDTAlertPlaybackService.mediaPlayer.getDuration();
        	
        	Bundle localBundle = new Bundle();
            localBundle.putInt("counter", WDTAlertPlaybackService.seekPosition);
            localBundle.putInt("mediamax", WDTAlertPlaybackService.mediaDuration);
            AppIntents.broadcastParcelable(WDTAlertPlaybackService.SEEK_PROGRESS_ACTION, localBundle);
        }
        // The next tick is posted even when paused, so the loop ends only through removeCallbacks.
        WDTAlertPlaybackService.playbackHandler.postDelayed(this, 1000L);
    }
}
