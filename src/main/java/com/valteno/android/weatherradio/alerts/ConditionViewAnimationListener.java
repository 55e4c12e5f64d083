/*
 * Guards a WDTCurrentConditionView while it animates. The view's click listener is removed when
 * the animation starts and put back when it ends. The two columns are made visible at the start
 * when expanded is false, and hidden at the end when expanded is true.
 */
package com.valteno.android.weatherradio.alerts;

import android.view.View;
import android.view.animation.Animation;

import unnamed.AnalyticsManager;

/** Listener that sets the visibility of the two columns of a WDTCurrentConditionView upon animation start / end. **/
final class ConditionViewAnimationListener implements Animation.AnimationListener {
    final WDTCurrentConditionView conditionView;

    ConditionViewAnimationListener(WDTCurrentConditionView conditionView) {
        this.conditionView = conditionView;
    }

    public final void onAnimationEnd(Animation animation) {
        if (conditionView.expanded) {
            conditionView.column1.setVisibility(View.INVISIBLE);
            conditionView.column2.setVisibility(View.INVISIBLE);
        }
        conditionView.setOnClickListener(conditionView.clickListener);
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
        // Detaching the listener first means taps during the animation cannot call
        // toggleTransition again.
        conditionView.setOnClickListener(null);
        if (!conditionView.expanded) {
            conditionView.column1.setVisibility(View.VISIBLE);
            conditionView.column2.setVisibility(View.VISIBLE);
            AnalyticsManager.getInstance().trackPage("forecastDetailTapped");
        }
    }
}
