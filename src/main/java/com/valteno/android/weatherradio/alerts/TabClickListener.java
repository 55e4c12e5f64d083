package com.valteno.android.weatherradio.alerts;

import android.view.View;

/** Callback provided by the instantiator of a WDTCurrentConditionView to receive click events on button tabs **/
public interface TabClickListener {
    /**
     * Receives the view of the tab that was tapped.
     */
    void OnTabClick(View view);
}
