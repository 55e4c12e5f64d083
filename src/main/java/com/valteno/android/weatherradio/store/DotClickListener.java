/*
 * Moves the store pager to the page whose index was stored as the tag of the tapped dot image.
 */
package com.valteno.android.weatherradio.store;

import android.view.View;
import android.widget.ImageView;

final class DotClickListener implements View.OnClickListener {
    final WDTStoreActivity activity;

    DotClickListener(WDTStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int position = (Integer) ((ImageView) view).getTag();
        activity.selectPage(position);
    }
}
