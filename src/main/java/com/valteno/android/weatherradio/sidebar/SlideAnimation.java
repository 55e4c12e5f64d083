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

  private float o1;
  private float o2;
  boolean r;

  boolean open;

  public SlideAnimation(View v, float offset1, float offset2, WDTSidebar sidebar, boolean open) {
    super(offset1, offset2, 0, 0);

    view = v;
    setDuration(duration);

    // A negative second offset means the animation plays backward. o2 holds its size, and t is
    // reversed in applyTransformation.
    r = offset2 < 0;
    o1 = offset1;
    o2 = Math.abs(offset2);

    this.sidebar = sidebar;
    this.open = open;

    setAnimationListener(this);
  }

  @Override
  protected final void applyTransformation(float t, Transformation trans) {
    if (r) {
      t = 1 - t;
    }

    // The view is scrolled directly, so it stays where it ends. For o1 = 0, o2 = 980 and t = 0.5,
    // the scroll is -490.
    int offsetX = (int) ((o2 - o1) * t);
    int scrollx = (int) o1 + offsetX;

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
