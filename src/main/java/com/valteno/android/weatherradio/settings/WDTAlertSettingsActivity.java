package com.valteno.android.weatherradio.settings;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.gui.listAdapters.CompositeListAdapter;
import com.valteno.android.common.gui.listAdapters.HeaderItem;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.alerts.AlertTypeFilter;
import com.valteno.android.weatherradio.core.WDTBaseListActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import unnamed.AssetLoader;
import unnamed.ForecastParser;
import unnamed.MediaConfig;
import unnamed.ResourceUtils;

/**
 * Lists alert types by group from a bundled list; tapping a row turns that alert on or off, or
 * opens the store when push is off.
 */
public class WDTAlertSettingsActivity extends WDTBaseListActivity implements AdapterView.OnItemClickListener {
    boolean alertsRestricted;
    boolean customAlertsEnabled;
    String enabledAlerts;
    private AlertStatusReceiver alertRegistrar;
    private View.OnClickListener clickListener = new AlertToggleListener(this);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_alertsettings);
        this.alertRegistrar = new AlertStatusReceiver(this);
        ((TextView) findViewById(R.id.sidebarContentTitle)).setText("Alerts");
        // Restricted when push has not been bought or the alert service is not running.
        boolean z = !StoreManager.getInstance().isPushEnabled() || !WDTBaseApplication.getInstance().isMasRunning();
        this.alertsRestricted = z;
        this.customAlertsEnabled = MediaConfig.getInstance().isImapConnectEnabled();
        ListView listView = getListView();
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);
        CompositeListAdapter sectionAdapter = new CompositeListAdapter(this, this.clickListener);
        HashMap hashMap = new HashMap<>();
        // The file name ends in .mp3 but is parsed as a property list of groups.
        InputStream openCommonPlist = AssetLoader.openCommonPlist("WDTAlertTypes.mp3");
        ForecastParser forecastParser = new ForecastParser(openCommonPlist);
        for (Object group : (ArrayList) forecastParser.parse().get("alertList")) {
            ArrayList arrayList = new ArrayList<>();
            LinkedHashMap hashMap2 = (LinkedHashMap) group;
            String str = (String) hashMap2.get("group");
            boolean equals = str.equals("Custom Alerts");
            // The "Custom Alerts" group is shown only when custom alerts are enabled.
            if (!equals || (equals && this.customAlertsEnabled)) {
                for (String str2 : (ArrayList<String>) hashMap2.get("alerts")) {
                    String string = "";
                    try {
                        // The "qqq" code gets a label built from the station name; other codes use
                        // the string resource of the same name.
                        string = str2.equals("qqq") ? String.format("%s Text Alerts", MediaConfig.getInstance().getStationName()) : ResourceUtils.getStringByName(str2);
                    } catch (Resources.NotFoundException e) {
                    }
                    // A code with no string resource gets an empty label, not an error.
                    arrayList.add(new AlertItem(this, string, str2, str2));
                }
                sectionAdapter.addSection(new HeaderItem(str), new AlertAdapter(this, this, arrayList));
            }
        }
        // The index map is always empty here.
        sectionAdapter.setSectionMap(hashMap);
        setListAdapter(sectionAdapter);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        boolean pushDisabled = !StoreManager.getInstance().isPushEnabled();
        String charSequence = ((TextView) view.findViewById(R.id.alertAbbrev)).getText().toString();
        boolean equals = charSequence.equals("qqq");
        // Push is off and the row is "qqq": opens the store only if alerts are not restricted or
        // custom alerts are on.
        if (pushDisabled && equals) {
            if (!this.alertsRestricted || this.customAlertsEnabled) {
                StoreManager.openStore(this, ".prod.pushnotifications");
            }
        } else if (!pushDisabled || equals) {
            // enabledAlerts must be set before any tap, or this throws; the test is a substring
            // check.
            boolean contains = this.enabledAlerts.contains(charSequence);
            AlertTypeFilter instance = AlertTypeFilter.getInstance();
            if (contains) {
                instance.deleteFilters(charSequence);
            } else {
                instance.saveFilters(charSequence);
            }
        } else {
            StoreManager.openStore(this, ".prod.pushnotifications");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listens for alert status changes only while the screen is visible.
        this.alertRegistrar.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.alertRegistrar.unregister(this);
    }
}
