/*
 * Navigation-bar image button that swaps its background between pressed and normal drawables while
 * touched, using a NavBarTouchListener installed by every constructor. onDraw only delegates to
 * ImageButton.
 */
package com.valteno.android.weatherradio.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class WDTNavigationBarRightImageButton extends ImageButton
{
	public WDTNavigationBarRightImageButton(Context context) {
		super(context);
		this.setupTouchListener();
	}

	public WDTNavigationBarRightImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setupTouchListener();
	}

	public WDTNavigationBarRightImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setupTouchListener();
	}
	
	/**
	 * Shared by all three constructors, so each creation path, whether from code or from XML, gets
	 * the touch feedback.
	 */
	private void setupTouchListener()
	{
		this.setOnTouchListener(new NavBarTouchListener(this));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
