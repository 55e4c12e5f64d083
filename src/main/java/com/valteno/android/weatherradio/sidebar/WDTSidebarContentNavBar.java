/*
 * Watches touches on the nav bar for flings while still delivering them to its children as usual.
 */
package com.valteno.android.weatherradio.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class WDTSidebarContentNavBar extends FrameLayout {

    private GestureDetector gestureDetector;

    // For use in layouts; code construction is not supported.
    //
    public WDTSidebarContentNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // No detector is made in the layout editor, and dispatchTouchEvent checks the same flag
        // before using it.
        if (!isInEditMode()) {
            gestureDetector = new GestureDetector(context, new NavBarGestureListener(this));
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (!isInEditMode()) {
            // The detector's result is ignored and super always gets the event, so a fling can
            // toggle the sidebar and still reach the children.
            gestureDetector.onTouchEvent(event);
        }

        return super.dispatchTouchEvent(event);
    }
}
