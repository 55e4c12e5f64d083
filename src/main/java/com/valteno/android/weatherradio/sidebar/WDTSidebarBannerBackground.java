/*
 * Fills its area with the nav bar drawable, set in both constructors. It consumes every touch by
 * returning true from onTouchEvent, so touches on it never pass to views beneath.
 */
package com.valteno.android.weatherradio.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.go.abclocal.kgo.android.weather.R;

public class WDTSidebarBannerBackground extends View {

  public WDTSidebarBannerBackground(Context context) {
    super(context);
    setBackgroundResource(R.drawable.nav_bar);
  }

  public WDTSidebarBannerBackground(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundResource(R.drawable.nav_bar);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return true;
  }
}
