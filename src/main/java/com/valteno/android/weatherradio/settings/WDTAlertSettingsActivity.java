/*
 * Shows alert types grouped into sections, read from the "alertList" array of a common plist
 * asset. Each group becomes a header plus an AlertAdapter inside a CompositeListAdapter, and the
 * "Custom Alerts" group is shown only when isImapConnectEnabled is true. Every row carries its
 * alert code in an alertAbbrev view. A click toggles that code through AlertTypeFilter or opens
 * the push notifications store page, depending on push state. alertRegistrar is registered from
 * onStart until onStop. Rows render as WDTAlertSettingsListItem, which works out its own check
 * state.
 */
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
        // This is read once at creation. It is true when push is off or when isMasRunning returns
        // false.
        this.alertsRestricted = !StoreManager.getInstance().isPushEnabled() || !WDTBaseApplication.getInstance().isMasRunning();
        this.customAlertsEnabled = MediaConfig.getInstance().isImapConnectEnabled();
        ListView listView = getListView();
        listView.setItemsCanFocus(false);
        // Multiple-choice mode makes the list call setChecked on each row, and each row then
        // recomputes its display from AlertTypeFilter.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);
        CompositeListAdapter sectionAdapter = new CompositeListAdapter(this, this.clickListener);
        HashMap sectionMap = new HashMap<>();
        InputStream openCommonPlist = AssetLoader.openCommonPlist("WDTAlertTypes.mp3");
        ForecastParser forecastParser = new ForecastParser(openCommonPlist);
        // Each entry in the list is a map holding a "group" name and an "alerts" list of codes.
        for (Object group : (ArrayList) forecastParser.parse().get("alertList")) {
            ArrayList alertItems = new ArrayList<>();
            LinkedHashMap groupData = (LinkedHashMap) group;
            String groupName = (String) groupData.get("group");
            boolean isCustomGroup = groupName.equals("Custom Alerts");
            // This condition is true for every non-custom group, and for the custom group only
            // when customAlertsEnabled is true.
            if (!isCustomGroup || (isCustomGroup && this.customAlertsEnabled)) {
                for (String alertCode : (ArrayList<String>) groupData.get("alerts")) {
                    String label = "";
                    try {
                        // The code "qqq" gets a label built from the station name, and every other
                        // code uses the string resource named by the code. If the resource is
                        // missing, the label stays "" and the row is still added.
                        label = alertCode.equals("qqq") ? String.format("%s Text Alerts", MediaConfig.getInstance().getStationName()) : ResourceUtils.getStringByName(alertCode);
                    } catch (Resources.NotFoundException e) {
                    }
                    alertItems.add(new AlertItem(this, label, alertCode, alertCode));
                }
                sectionAdapter.addSection(new HeaderItem(groupName), new AlertAdapter(this, this, alertItems));
            }
        }
        sectionAdapter.setSectionMap(sectionMap);
        setListAdapter(sectionAdapter);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        boolean pushDisabled = !StoreManager.getInstance().isPushEnabled();
        String alertCode = ((TextView) view.findViewById(R.id.alertAbbrev)).getText().toString();
        boolean isStationAlert = alertCode.equals("qqq");
        // Three cases are handled. If push is off and the code is "qqq", the store opens under the
        // inner condition. If push is on, the filter for the code is toggled. If push is off for
        // any other code, the store opens. For example, when push was also off at creation,
        // alertsRestricted is true, so only customAlertsEnabled lets the "qqq" row open the store.
        if (pushDisabled && isStationAlert) {
            if (!this.alertsRestricted || this.customAlertsEnabled) {
                StoreManager.openStore(this, ".prod.pushnotifications");
            }
        } else if (!pushDisabled || isStationAlert) {
            // contains is a substring test on the enabledAlerts string. A match deletes the code's
            // filter, and no match saves it.
            boolean enabled = this.enabledAlerts.contains(alertCode);
            AlertTypeFilter filter = AlertTypeFilter.getInstance();
            if (enabled) {
                filter.deleteFilters(alertCode);
            } else {
                filter.saveFilters(alertCode);
            }
        } else {
            StoreManager.openStore(this, ".prod.pushnotifications");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so the receiver is active
        // only while the screen is started.
        this.alertRegistrar.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.alertRegistrar.unregister(this);
    }
}
