/*
 * Tabbed screen with three outlook days, each tab hosting a SpcOutlookFragment. The tab tags
 * double as labels. Each fragment reads its day number from the last character of its tag, so
 * every tag must end in that digit. Switching tabs refreshes the new fragment and records an
 * analytics event with the tag.
 */
package com.valteno.android.weatherradio.spcoutlook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.extras.SafeJsonObject;
import com.valteno.android.weatherradio.core.WDTBaseTabActivity;

import unnamed.DisplayUtils;

public class WDTSpcOutlookActivity extends WDTBaseTabActivity {
	private static String day1Label = "Day 1";
	private static String day2Label = "Day 2";
	private static String day3Label = "Day 3";
	
	private LinearLayout createTabIndicator(String label) {
		LinearLayout indicatorLayout = new LinearLayout( getApplicationContext() );
		// The width is a fixed 140 pixels and is not density-scaled, while the margin below is
		// converted from 1 dp.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(140,
                ViewGroup.LayoutParams.FILL_PARENT));

		int px  = (int) DisplayUtils.dpToPixels(1.0F, this);
		
		// Days 1 and 2 get a one-dp right margin that separates them from the next tab; Day 3, the
		// last, gets none.
		if (label.contains(" 1")) {
			lp.setMargins(0, 0, px, 0);
		}
		else if (label.contains(" 2")) {
			lp.setMargins(0, 0, px, 0);
		}

		indicatorLayout.setLayoutParams(lp);
		indicatorLayout.setPadding(0, 0, 0, 0);
		indicatorLayout.setBackgroundResource(R.drawable.tab_custom);
		
		TextView tabLabel = new TextView( this );
		tabLabel.setLayoutParams( new ViewGroup.LayoutParams(
	     		140,
	     		ViewGroup.LayoutParams.FILL_PARENT));

		tabLabel.setGravity(Gravity.CENTER);
		tabLabel.setTextColor(getResources().getColor(android.R.color.white));
	     tabLabel.setText( label);
		
		indicatorLayout.addView(tabLabel);

		return indicatorLayout;
	}

	@Override
	public final void onTabSwitched(Fragment newFragment, String tag) {
		SpcOutlookFragment spcFragment = (SpcOutlookFragment)newFragment;
		
		// Shows the cached text, or starts the first fetch for that day.
		spcFragment.refresh();
		
		SafeJsonObject data = new SafeJsonObject();
		data.put("$outlookDay", tag );
		trackEvent("outlookDayChanged", data);

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spcoutlook);
		
		// The screen title comes from the "name" field of the sidebar item data.
		String title = getItemData().getString("name");
		((TextView) (findViewById(R.id.sidebarContentTitle))).setText(title);
		
		tabHost = (TabHost)findViewById(android.R.id.tabhost);
        tabHost.setup();

        // Tabs are added in order Day 1, Day 2, Day 3. They share one fragment class and differ
        // only by their tags.
        WDTBaseTabActivity.WDTTabManager tabManager = new WDTBaseTabActivity.WDTTabManager(this, tabHost);
     
        tabManager.addTab(tabHost.newTabSpec(day1Label).setIndicator(createTabIndicator(day1Label)), SpcOutlookFragment.class);
        tabManager.addTab(tabHost.newTabSpec(day2Label).setIndicator(createTabIndicator(day2Label)), SpcOutlookFragment.class);
        tabManager.addTab(tabHost.newTabSpec(day3Label).setIndicator(createTabIndicator(day3Label)), SpcOutlookFragment.class);
	}

}
