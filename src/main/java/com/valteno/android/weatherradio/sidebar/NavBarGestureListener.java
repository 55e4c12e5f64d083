/*
 * Lets a rightward fling on the content nav bar open or close the sidebar through the sidebar
 * button's toggle.
 */
package com.valteno.android.weatherradio.sidebar;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.go.abclocal.kgo.android.weather.R;

final class NavBarGestureListener extends GestureDetector.SimpleOnGestureListener {
  final WDTSidebarContentNavBar navBar;
  
  NavBarGestureListener(WDTSidebarContentNavBar navBar) {
    this.navBar = navBar;
  }

  @Override
  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    // Only a positive horizontal velocity counts, and a leftward fling returns false.
    boolean buttonTouched = velocityX > 0;
    
    if (buttonTouched) {
      // The button is looked up two levels above the nav bar. If it is not found, nothing toggles,
      // but true is still returned.
      ViewGroup rootView = (ViewGroup) navBar.getParent().getParent();
      WDTSidebarButton sidebarButton = (WDTSidebarButton) rootView.findViewById(R.id.slideButton);
      if (sidebarButton != null) {
        sidebarButton.toggle();
      }
    }
    return buttonTouched;
  }
}
