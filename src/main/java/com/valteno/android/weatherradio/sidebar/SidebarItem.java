/*
 * Holds one sidebar row built from a JSON entry: either a plain screen entry that names an
 * activity, or a location entry that carries a WDTLocation instead. hasLocation tells the two
 * kinds apart.
 */
package com.valteno.android.weatherradio.sidebar;

import com.valteno.android.common.locationAndSearch.WDTLocation;

import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.ResourceUtils;

public final class SidebarItem {
    WDTLocation location;
    int iconRes;
    String name;
    String activityClass;
    String json;
    private boolean locked;

    public SidebarItem(JSONObject j) {
        name = j.optString("name");
        json = j.toString();
        location = null;

        locked = false;

        // The icon name loses its ".png" suffix and is looked up as a drawable resource id.
        this.iconRes = ResourceUtils.getResourceId(j.optString("icon").replace(".png", ""), "drawable");
        this.activityClass = ResourceUtils.getStringByName(j.optString("androidClass"));

        // When paid features are blocked, the settings entry opens the location settings screen
        // instead.
        if (this.activityClass.equals("WDTSettingsActivity") && AppConfig.getBoolean("blockPaidFeatures")) {
            this.activityClass = "WDTLocationSettingsActivity";
        }
    }

    public SidebarItem(JSONObject j, WDTLocation l, int iconRes) {
        name = l.getLocationName();
        json = j.toString();

        this.iconRes = iconRes;
        location = l;
        activityClass = null;

        locked = false;
    }

    public final boolean isLocked() {
        return locked;
    }

    public final boolean hasLocation() {
        return location != null;
    }
}
