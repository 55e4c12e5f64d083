/*
 * Pauses alert playback when a call rings or is answered, and resumes it when the phone returns to
 * idle. It resumes only if this listener did the pausing, which it records in the service's
 * pausedByCall flag.
 */
package com.valteno.android.weatherradio.audio;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener {
	final WDTAlertPlaybackService service;
	
	CallStateListener(WDTAlertPlaybackService service) {
		this.service = service;
	}
	
	@Override
	final public void onCallStateChanged(int state, String phoneNumber) {
      switch (state) {
      case TelephonyManager.CALL_STATE_IDLE:
    	  // The flag check means audio paused for any other reason stays paused after the call.
    	  if ((WDTAlertPlaybackService.mediaPlayer != null) && (this.service.pausedByCall)){
    		  this.service.pausedByCall = false;
    		  WDTAlertPlaybackService.play();
    	  }    	  
        break;
      case TelephonyManager.CALL_STATE_RINGING:
    	  // isPlaying reads the service's own playerState, not the MediaPlayer, so a player that
    	  // is still preparing is left alone.
    	  if ((WDTAlertPlaybackService.mediaPlayer != null) && (WDTAlertPlaybackService.isPlaying())) {
    		  WDTAlertPlaybackService.pause();
    		  this.service.pausedByCall = true;
    	  }
        break;
      case TelephonyManager.CALL_STATE_OFFHOOK:
    	  // OFFHOOK can arrive without RINGING, for example on an outgoing call, so it pauses in
    	  // the same way.
    	  if ((WDTAlertPlaybackService.mediaPlayer != null) && (WDTAlertPlaybackService.isPlaying())) {
    		  WDTAlertPlaybackService.pause();
    		  this.service.pausedByCall = true;
    	  }
    	  break;
      }
    }
}
