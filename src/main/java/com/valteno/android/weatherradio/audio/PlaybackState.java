/*
 * The player states that the playback service records in playerState.
 */
package com.valteno.android.weatherradio.audio;

enum PlaybackState {
	PLAYING, PAUSE, PREPARING, ERROR
};
