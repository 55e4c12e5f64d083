/*
 * Shows an alert badge image that fills the container, with right-aligned message text over its
 * top-right corner. setAlert picks the image by alert level and hides the whole badge at level 0.
 * Clicks and touch highlighting both go through the image, which covers the container.
 */
package com.valteno.android.weatherradio.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;

public class WDTLocationAlertBadgeButton extends RelativeLayout
{

	ImageView badgeImage;
	TextView alertText;
	
	public WDTLocationAlertBadgeButton(Context context)
	{
		super(context);
		initViews();
	}

	public WDTLocationAlertBadgeButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
	}

	public WDTLocationAlertBadgeButton(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews()
	{
		//Image
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.badgeImage = new ImageView(this.getContext());
		this.badgeImage.setLayoutParams(imageParams);
		// Clearing the background resource before setting a transparent color leaves only the
		// image drawable visible; yellow is the starting image until setAlert runs.
		badgeImage.setBackgroundResource(0);
		badgeImage.setBackgroundColor(Color.TRANSPARENT);
		badgeImage.setImageResource(R.drawable.alert_badge_yellow);
		
		//Text
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// setMargins takes pixels, so these insets do not scale with screen density;
		// setTextSize(14) below is in sp.
		textParams.setMargins(0, 8, 12, 0);
		
		this.alertText = new TextView(this.getContext());
		this.alertText.setLayoutParams(textParams);		
		this.alertText.setTextColor(Color.WHITE);
		this.alertText.setTextSize(14);
		this.alertText.setGravity(Gravity.RIGHT);

		// Setup touch
		this.badgeImage.setOnTouchListener(new BadgeTouchListener(this));
		
		//Add to container
		this.addView(this.badgeImage);
		this.addView(this.alertText);
	}

	/**
	 * Only setLevel writes this; setAlert takes its own level and leaves this field unchanged.
	 */
	private int level;

	public final int getLevel()
	{
		return level;
	}

	public final void setLevel(int level)
	{
		this.level = level;
	}

	public final void setAlert(final int level, final String msg)
	{
		// Levels 1 to 3 choose yellow, orange or red; any other nonzero level stays visible with
		// the previous image.
		this.setVisibility(level == 0 ? View.GONE : View.VISIBLE);
		switch(level) 
		{
	    	case 1:
	    		badgeImage.setImageResource(R.drawable.alert_badge_yellow);
	    		break;
	    	case 2:
	    		badgeImage.setImageResource(R.drawable.alert_badge_orange);
	    		break;
	    	case 3:
	    		badgeImage.setImageResource(R.drawable.alert_badge_red);	    		
	    		break;
		}	
		
		alertText.setText(msg);
		
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener)
	{
		this.badgeImage.setOnClickListener(listener);
	}

}
