package com.valteno.android.weatherradio.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public final class WDTSidebar extends LinearLayout {

  /**
   * Defaults to false, so touches are consumed until setTouchEnabled(true) is called.
   */
  boolean touchEnabled;

  public WDTSidebar(Context context) {
    super(context);
  }

  public WDTSidebar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Enables or disables passing touches to the children; while disabled, touches are consumed.
   * 
   * @param touchEnabled
   */
  public final void setTouchEnabled(boolean touchEnabled) {
    this.touchEnabled = touchEnabled;
  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent event) {
    // Returning true while disabled claims the whole gesture, so no child ever sees it.
    return touchEnabled ? super.dispatchTouchEvent(event) : true;
  }

}
