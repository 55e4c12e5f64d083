/*
 * Relays a tab click, with the tapped view, to the callback held by the WDTCurrentConditionView.
 */
package com.valteno.android.weatherradio.alerts;

import android.view.View;

final class ConditionViewTabClickListener implements View.OnClickListener {
    final WDTCurrentConditionView conditionView;

    ConditionViewTabClickListener(WDTCurrentConditionView conditionView) {
        this.conditionView = conditionView;
    }

    public final void onClick(View view) {
        // The callback is optional; when none is set, the click is dropped.
        if (conditionView.callback != null) {
            conditionView.callback.OnTabClick(view);
        }
    }
}
