package com.valteno.android.weatherradio.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A radio group shown as a row of segments; one segment is checked at a time and the change goes to
 * the group's OnCheckedChangeListener.
 */
public class WDTSegmentedRadioGroup extends RadioGroup
{
	public WDTSegmentedRadioGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// RadioGroup lays out vertically by default; segments sit side by side.
		setOrientation(HORIZONTAL);
	}
}
