/*
 * The three display states a play button can be in: playing, paused or busy.
 */
package com.valteno.android.weatherradio.gui.playButton;

public enum PlayState {
    PLAY,
    PAUSE,
    PROCESSING
}
