/*
 * A play button for list rows that inflates the table layout into itself and uses the small pause
 * and play drawables, in the same order the base class needs: inflate, then setDrawables, then
 * initViews.
 */
package com.valteno.android.weatherradio.gui.playButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.go.abclocal.kgo.android.weather.R;

/**
 * A play button using the table layout and the small play and pause drawables.
 */
public class WDTAudioListPlayButton extends WDTAudioPlayButton {

    public WDTAudioListPlayButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.animated_play_button_table, this);

        // The first argument is the checked image, shown by showPlaying, so the pause image
        // appears while audio plays.
        super.setDrawables(R.drawable.small_pause_button, R.drawable.small_play_button);
        super.initViews();    
    }
}
