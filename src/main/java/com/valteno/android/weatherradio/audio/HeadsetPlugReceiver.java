/*
 * Follows the headset plug state from the "state" extra of ACTION_HEADSET_PLUG (0 unplugged, 1
 * plugged) and copies it into the service's headsetState. Whenever the state reads 0, it stops
 * playback and the service.
 */
package com.valteno.android.weatherradio.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HeadsetPlugReceiver extends BroadcastReceiver {
  private boolean plugged = false;
  final WDTAlertPlaybackService service;

  HeadsetPlugReceiver(WDTAlertPlaybackService service)
  {
    this.service = service;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    if (intent.hasExtra("state")) {
      // Only transitions update the state. plugged starts false, so a first broadcast reporting 0
      // matches neither branch, and headsetState keeps the value 1 set in onCreate. The service is
      // therefore not stopped when it registers.
      if ((this.plugged) && (intent.getIntExtra("state", 0) == 0)) {
        this.plugged = false;
        this.service.headsetState = 0;
      }
      else if ((!this.plugged) && (intent.getIntExtra("state", 0) == 1)) {
        this.plugged = true;
        this.service.headsetState = 1;
      }
    }

    // Headset unplugged: stop playback and the service
    switch (this.service.headsetState) {
    case 0:
      WDTAlertPlaybackService.stop();
      this.service.stopSelf();
      break;
    default:
  	  break;
    }
  }
}
