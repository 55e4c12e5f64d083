/*
 * Highlights the whole alert badge with the sidebar highlight color while a finger is down, and
 * clears it to transparent on release.
 */
package com.valteno.android.weatherradio.gui;

import android.view.MotionEvent;
import android.view.View;

import com.go.abclocal.kgo.android.weather.R;

final class BadgeTouchListener implements View.OnTouchListener {
	
	final WDTLocationAlertBadgeButton badge;
	
	BadgeTouchListener(WDTLocationAlertBadgeButton badge)
	{
		this.badge = badge;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                badge.setBackgroundResource(R.color.sidebar_row_background_highlight_color);
                break;
            
            case MotionEvent.ACTION_UP:
                badge.setBackgroundResource(android.R.color.transparent);
                break;
		}
	
		// Returning false lets the image's own click listener still receive the tap after the
		// highlight changes.
		return false;
	}

}
