/*
 * Paints a count badge as a grey pill with centred bold white text, always measured as a 35 dp
 * square. The text can only be changed through setBadgeText, whose invalidate makes onDraw repaint
 * with the new value.
 */
package com.valteno.android.weatherradio.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DisplayUtils;

/**
 * Rounded badge that shows a count as text; nothing is drawn while the text is "0".
 */
public class WDTLocationAlertBadge extends View {

  private Paint backgroundPaint;
  private Paint textPaint;
  private String badgeText;

  // Empty constructor for in-code creation.
  //
  public WDTLocationAlertBadge(Context context) {
    this(context, null);
  }

  public WDTLocationAlertBadge(Context context, AttributeSet attrs) {
    super(context, attrs);

    setClickable(true);
    setEnabled(true);

    // The text starts at "0", so a new badge draws nothing until setBadgeText gives it another
    // value.
    badgeText = "0";

    backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    backgroundPaint.setColor(Color.rgb(175, 175, 175));

    float density = DisplayUtils.scaledDensity();
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setColor(Color.rgb(255, 255, 255));
    textPaint.setTextSize(density * 14.0f);
    textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setShadowLayer(3f, 0, 0, Color.BLACK);
  }

  /**
   * Sets the count shown; "0" hides the badge.
   */
  public final void setBadgeText(String text) {
    badgeText = text;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Hide visual when 0 badgeText
    if (badgeText.equals("0")) {
      return;
    }

    int viewWidth = getWidth();
    int viewHeight = getHeight();

    // Rounded background made of two half ovals
    float arcWidth = viewWidth * 2 / 3;
    // These use integer division. For a width of 70, arcWidth is 46 and padding is 11, so each
    // half oval is 46 wide and runs from 11 to the height minus 11.
    float padding = viewWidth / 6;
    RectF leftOval = new RectF(0, padding, arcWidth, viewHeight - padding);
    RectF rightOval = new RectF(viewWidth - arcWidth, padding, viewWidth, viewHeight - padding);
    Path badgePath = new Path();
    // The start point lies on the bottom edge. The left arc sweeps from bottom through left to
    // top, and the right arc from top through right to bottom. arcTo's joining lines and close
    // form the flat top and bottom.
    badgePath.moveTo(0 + arcWidth, viewHeight - padding);
    badgePath.arcTo(leftOval, 90, 180);
    badgePath.arcTo(rightOval, 270, 180);
    badgePath.close();
    canvas.drawPath(badgePath, backgroundPaint);

    // Badge text
    Rect outTextBounds = new Rect();
    textPaint.getTextBounds(badgeText, 0, badgeText.length(), outTextBounds);
    // The baseline sits half the text's bounds height below the centre, which centres the glyphs
    // vertically. x is the view's middle because the paint aligns CENTER.
    canvas.drawText(badgeText, viewWidth / 2, (viewHeight / 2) + (outTextBounds.height() / 2), textPaint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Replaces whatever super measured, ignoring both measure specs.
    int normalDimension = (int)(DisplayUtils.density() * 35.0f);
    setMeasuredDimension(normalDimension, normalDimension);
  }

}
