package com.valteno.android.weatherradio.sidebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.go.abclocal.kgo.android.weather.R;

/**
 * Simple wrapper to anchor the alert level badge.
 */
public final class WDTSidebarListViewItem extends RelativeLayout {

  // Mandatory constructors for classes used with LayoutInflator.
  //
  public WDTSidebarListViewItem(Context context) {
    super(context);
  }

  public WDTSidebarListViewItem(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WDTSidebarListViewItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // Anchor the badge view to the right edge of the view.
    //
    int anchorX = (int) WDTSidebarButton.slideWidth;
    View badge = findViewById(R.id.alertBadge);

    // The badge keeps its measured width and its vertical position.
    int x1 = anchorX - badge.getWidth();
    int y1 = badge.getTop();
    int x2 = anchorX;
    int y2 = badge.getBottom();

    badge.layout(x1, y1, x2, y2);
  }

  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The row is always slideWidth wide, whatever width the parent offers; the height is the
    // one measured above.
    setMeasuredDimension((int) WDTSidebarButton.slideWidth, getMeasuredHeight());
  }
}
