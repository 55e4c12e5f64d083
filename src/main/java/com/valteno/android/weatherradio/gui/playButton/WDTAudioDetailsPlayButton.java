/*
 * A play button for a details screen that inflates its details layout into itself, then chooses
 * its drawables from the store's voice-audio setting before wiring up the views. The call order
 * matters: setDrawables must come before initViews, because initViews reads the unchecked drawable
 * at once.
 */
package com.valteno.android.weatherradio.gui.playButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.store.StoreManager;

/**
 * A play button using the details layout and the large play and pause drawables.
 */
public class WDTAudioDetailsPlayButton extends WDTAudioPlayButton {

    public WDTAudioDetailsPlayButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.animated_play_button_details, this);

        // With voice audio off, the checked and unchecked states both use large_play_button_store,
        // so the button looks the same whether or not it is checked.
        int playButton = StoreManager.getInstance().isVoiceAudioEnabled() ? R.drawable.large_play_button : R.drawable.large_play_button_store;

        super.setDrawables(StoreManager.getInstance().isVoiceAudioEnabled() ? R.drawable.large_pause_button : R.drawable.large_play_button_store, playButton);
        super.initViews();
    }
}
