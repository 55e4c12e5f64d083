package com.valteno.android.weatherradio.sidebar;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public final class SlideAnimation extends TranslateAnimation implements Animation.AnimationListener {
  /**
   * Each slide lasts 250 ms.
   */
  private static int duration = 250;

  View view;
  WDTSidebar sidebar;

  private float fromOffset;
  private float toOffset;
  boolean reversed;

  boolean open;

  public SlideAnimation(View v, float offset1, float offset2, WDTSidebar sidebar, boolean open) {
    super(offset1, offset2, 0, 0);

    view = v;
    setDuration(duration);

    // A negative second offset means the animation plays backward. toOffset holds its size, and t
    // is reversed in applyTransformation.
    reversed = offset2 < 0;
    fromOffset = offset1;
    toOffset = Math.abs(offset2);

    this.sidebar = sidebar;
    this.open = open;

    setAnimationListener(this);
  }

  @Override
  protected final void applyTransformation(float t, Transformation trans) {
    if (reversed) {
      t = 1 - t;
    }

    // The view is scrolled directly, so it stays where it ends. For fromOffset = 0, toOffset = 980
    // and t = 0.5, the scroll is -490.
    int offsetX = (int) ((toOffset - fromOffset) * t);
    int scrollx = (int) fromOffset + offsetX;

    view.scrollTo(-scrollx, 0);
  }

  @Override
  public final void onAnimationEnd(Animation animation) {
    // Touches are turned off only when closing finishes, so the sidebar never takes taps while it
    // is closed.
    if (sidebar != null && !open) {
      sidebar.setTouchEnabled(open);
    }
  }

  @Override
  public final void onAnimationRepeat(Animation animation) {}

  @Override
  public final void onAnimationStart(Animation animation) {
    // Touches are turned on as soon as opening starts.
    if (sidebar != null && open) {
      sidebar.setTouchEnabled(open);
    }
  }

}
