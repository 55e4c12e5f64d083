/*
 * Swaps a navigation-bar button's background to the pressed drawable on touch down and back to the
 * normal drawable on release.
 */
package com.valteno.android.weatherradio.gui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.go.abclocal.kgo.android.weather.R;

final class NavBarTouchListener implements View.OnTouchListener {
	
	final WDTNavigationBarRightImageButton button;
	
	NavBarTouchListener(WDTNavigationBarRightImageButton button)
	{
		this.button = button;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// The touched view, not the stored button field, is changed, so the listener must be
		// attached to an ImageView.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			((ImageView) v).setBackgroundResource(R.drawable.navbar_button_right_pressed);
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			((ImageView) v).setBackgroundResource(R.drawable.navbar_button_right_normal);
		}
		
		// Returning false lets normal click handling continue after the background change.
		return false;
	}

}
