/*
 * Forwards a click to toggleTransition on the stored WDTCurrentConditionView. The onClick
 * parameter is not used, because the field named view is reached through this.
 */
package com.valteno.android.weatherradio.alerts;

import android.view.View;

/** Listener that toggles the WDTCurrentConditionView transition on click **/
final class ConditionViewClickListener implements View.OnClickListener {

    final WDTCurrentConditionView view;

    ConditionViewClickListener(WDTCurrentConditionView view) {
        this.view = view;
    }

    public final void onClick(View view) {
        this.view.toggleTransition();
    }
}
