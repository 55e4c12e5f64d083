/*
 * Highlights a product badge while it is pressed and clears the background when the finger lifts.
 */
package com.valteno.android.weatherradio.store;

import android.view.MotionEvent;
import android.view.View;

import com.go.abclocal.kgo.android.weather.R;

final class ProductTouchListener implements View.OnTouchListener {
    final WDTStoreProductDetail detail;

    ProductTouchListener(WDTStoreProductDetail detail) {
        this.detail = detail;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                detail.setBackgroundResource(R.color.sidebar_row_background_highlight_color);
                break;
            case MotionEvent.ACTION_UP:
                detail.setBackgroundResource(android.R.color.transparent);
                break;
            // Other actions, such as moves, leave the background as it is.
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's click listener still fires.
        return false;
    }
}
