/*
 * Hides the overlays panel once its slide-down animation ends. The panel attaches this listener
 * only when collapsing, so the panel stays visible while it slides and drops out of the layout
 * afterward.
 */
package com.valteno.android.weatherradio.map;

import android.view.View;
import android.view.animation.Animation;

final class PanelAnimationListener implements Animation.AnimationListener {

    final WDTWeatherOverlaysPanel panel;
    
    PanelAnimationListener(final WDTWeatherOverlaysPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.panel.setVisibility(View.GONE);
    }



    @Override
    public final void onAnimationRepeat(Animation animation) {
        // not used
    }



    @Override
    public final void onAnimationStart(Animation animation) {
        // not used
    }
}
