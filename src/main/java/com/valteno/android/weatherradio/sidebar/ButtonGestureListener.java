/*
 * Turns a single tap on the sidebar button into a toggle. It first restores the normal image and
 * clears dragging, so toggle treats the tap as a tap and not as a drag.
 */
package com.valteno.android.weatherradio.sidebar;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.go.abclocal.kgo.android.weather.R;

final class ButtonGestureListener extends GestureDetector.SimpleOnGestureListener {
  final WDTSidebarButton button;
  
  ButtonGestureListener(WDTSidebarButton button) {
    this.button = button;
  }

  @Override
  public final boolean onSingleTapUp(MotionEvent e) {
    button.setImageResource(R.drawable.sidebar_button_normal);
    button.dragging = false;
    button.toggle();
    return true;
  }
}
