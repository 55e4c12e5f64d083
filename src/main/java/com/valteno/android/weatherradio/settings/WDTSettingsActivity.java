/*
 * Builds the top-level settings menu: three rows (locations, notifications and tracking) in one
 * untitled section. Tapping a row opens a settings activity, and each row's icon is set when its
 * view becomes ready. Rows are addressed by list positions 1 to 3 in both onViewReady and
 * onItemClick, so both switches must change together with the item order.
 */
package com.valteno.android.weatherradio.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.gui.listAdapters.SectionedListAdapter;
import com.valteno.android.common.gui.listAdapters.ViewPositionListener;
import com.valteno.android.weatherradio.core.WDTBaseListActivity;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.Strings;

public class WDTSettingsActivity extends WDTBaseListActivity implements AdapterView.OnItemClickListener, ViewPositionListener {

	@Override
	public final void onViewReady(View v, int position) {
        final ImageView icon = (ImageView) v.findViewById(R.id.icon);
        // Position 0, or any value above 3, leaves the icon untouched.
        switch (position) {
            case 1:
                icon.setBackgroundResource(R.drawable.settings_locations);
                break;
            case 2:
                icon.setBackgroundResource(R.drawable.settings_alerts);
                break;
            case 3:
                icon.setBackgroundResource(R.drawable.settings_background_tracking);
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		((TextView) findViewById(R.id.sidebarContentTitle)).setText("Settings");
		
		ArrayList items;
		SectionedListAdapter listAdapter = new SectionedListAdapter(this, this, (byte) 0);
		String trackingTitle = AppConfig.getString("backgroundTrackingName");
        items = new ArrayList();
        // Example: an empty backgroundTrackingName yields "Background Tracking", while a name X
        // yields "X Tracking".
        if (Strings.isEmpty(trackingTitle)) {
        	trackingTitle = "Background";
        }
        trackingTitle = String.format("%s Tracking", trackingTitle);
        items.add(new SettingsItem(this, "Locations", "Manage your loctions"));
        items.add(new SettingsItem(this, "Notifications", "Set up the notifications you wish to receive"));
        items.add(new SettingsItem(this, trackingTitle, "Enable tracking for notifications where you are"));
        listAdapter.addSection("", new SettingsAdapter(this, this, items), null);
        setListAdapter(listAdapter);
        ListView listView = getListView();
        listView.setDividerHeight(0);
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(this);
        WDTBaseApplication.getInstance().finishActivities();
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent intent = null;
    	// Position 2, the Notifications row, opens the alert settings screen. Any position other
    	// than 1 to 3 leaves intent null, so nothing starts.
    	if (position == 1) {
    		intent = new Intent(this, WDTLocationSettingsActivity.class);
    	} else if (position == 2) {
    		intent = new Intent(this, WDTAlertSettingsActivity.class);
    	} else if (position == 3) {
    		intent = new Intent(this, WDTBackgroundTrackingSettingsActivity.class);
    	}
		if (intent != null) startActivity(intent);
	}	
	
}
