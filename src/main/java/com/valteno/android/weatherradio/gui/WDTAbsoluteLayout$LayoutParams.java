package com.valteno.android.weatherradio.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.go.abclocal.kgo.android.weather.R;

/**
 * Params holding a child's pixel offset inside the absolute layout.
 */
public class WDTAbsoluteLayout$LayoutParams
extends ViewGroup.LayoutParams {
   public int xPosition;
   public int yPosition;

   public WDTAbsoluteLayout$LayoutParams() {
      // Defaults to wrap_content in both directions, placed at the origin.
      super(-2, -2);
      this.xPosition = 0;
      this.yPosition = 0;
   }

   public WDTAbsoluteLayout$LayoutParams(Context context, AttributeSet attrs) {
      super(context, attrs);
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WDTAbsoluteLayout_Layout);
      // Index 0 and 1 follow the order of the styleable array; a missing attribute gives 0.
      this.xPosition = array.getDimensionPixelOffset(0, 0);
      this.yPosition = array.getDimensionPixelOffset(1, 0);
      array.recycle();
   }

   public WDTAbsoluteLayout$LayoutParams(ViewGroup.LayoutParams params) {
      // Copying plain params keeps only width and height, so the offsets start at 0.
      super(params);
   }
}
