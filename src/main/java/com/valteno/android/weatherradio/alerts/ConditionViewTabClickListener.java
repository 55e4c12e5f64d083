package com.valteno.android.weatherradio.alerts;

import android.view.View;

final class ConditionViewTabClickListener implements View.OnClickListener {
    final WDTCurrentConditionView conditionView;

    ConditionViewTabClickListener(WDTCurrentConditionView paramWDTCurrentConditionView) {
        this.conditionView = paramWDTCurrentConditionView;
    }

    public final void onClick(View paramView) {
        // Clicks on tabs are dropped when no callback is set.
        if (conditionView.callback != null) {
            conditionView.callback.OnTabClick(paramView);
        }
    }
}
