/*
 * A base view that wraps a ToggleButton and a spinner image, both found in a layout the subclass
 * inflates into it. Subclasses must inflate that layout, call setDrawables and then initViews, in
 * that order. Callers move the button between states with startProcessing, showPlaying and
 * showPaused, and each records the new PlayState in state. The click, checked and state accessors
 * reach the toggle, so they can only be used once initViews has run.
 */
package com.valteno.android.weatherradio.gui.playButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.go.abclocal.kgo.android.weather.R;

/**
 * A play button that toggles when pressed and rotates a spinner while processing.
 */
public abstract class WDTAudioPlayButton extends LinearLayout {

    private ToggleButton toggleButton;
    private ImageView spinnerView;
    
    private int processingDrawable;
    private int checkedDrawable;
    private int uncheckedDrawable;
            
    /**
     * Starts as PAUSE to match the unchecked toggle that initViews sets up.
     */
    private PlayState state = PlayState.PAUSE;
            
    public WDTAudioPlayButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
    
    /**
     * Needs the subclass layout inflated and setDrawables called first, because it looks up the
     * views by id and sets the background from uncheckedDrawable.
     */
    protected final void initViews() {
        toggleButton = (ToggleButton) findViewById(R.id.playButton);
        spinnerView = (ImageView) findViewById(R.id.playButtonSpinner);

        toggleButton.setBackgroundDrawable(getResources().getDrawable(uncheckedDrawable));
        toggleButton.setChecked(false);        
    }

    public final void setDrawables(int checked, int unchecked) {
        // A value of -1 means there is no separate processing background, and startProcessing
        // checks for it.
        processingDrawable = -1;
        checkedDrawable = checked;
        uncheckedDrawable = unchecked;
    }
    
    public final void setOnPlayClickListener(OnClickListener listener) {
        toggleButton.setOnClickListener(listener);
    }
    
    public final void setChecked(boolean checked) {
        toggleButton.setChecked(checked);
    }
    
    public final boolean isChecked() {
        return toggleButton.isChecked();        
    }
    
    public final void startProcessing() {
        // The state guard means repeated calls while busy do not restart the spinner.
        if (state != PlayState.PROCESSING) {
            if (processingDrawable != -1) {
                toggleButton.setBackgroundDrawable(getResources().getDrawable(processingDrawable));
            }
            
            // Turns a full 360 degrees around the image centre every 5000 ms, linearly and without
            // end, which is a steady 72 degrees per second until showPlaying or showPaused clears
            // it.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(5000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatMode(Animation.RESTART);
            spinnerView.setVisibility(View.VISIBLE);
            spinnerView.setAnimation(rotateAnimation);
            rotateAnimation.start();            
            
            state = PlayState.PROCESSING;
        }
    }

    public final void showPlaying() {
        // Until initViews has found the views, only the state field changes.
        if (spinnerView != null) {
            spinnerView.setAnimation(null);
            spinnerView.setVisibility(View.INVISIBLE);

            toggleButton.setBackgroundDrawable(getResources().getDrawable(checkedDrawable));
            toggleButton.setChecked(true);
        }
        state = PlayState.PLAY;
    }
     
    public final void showPaused() {
        if (spinnerView != null) {
            spinnerView.setAnimation(null);

            toggleButton.setBackgroundDrawable(getResources().getDrawable(uncheckedDrawable));
            toggleButton.setChecked(false);
        }
        state = PlayState.PAUSE;
    }
    
    public final PlayState getPlayState() {
        return state;
    }    
}
