package com.valteno.android.weatherradio.sidebar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.gui.listAdapters.SectionedListAdapter;
import com.valteno.android.common.gui.listAdapters.ViewPositionListener;
import com.valteno.android.common.locationAndSearch.LlgCoordinates;
import com.valteno.android.common.locationAndSearch.LocationTracker;
import com.valteno.android.common.locationAndSearch.TargetPhoneLocationManager;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.gui.WDTLocationAlertBadgeButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertsManager;
import unnamed.AppIntents;
import unnamed.AppPreferences;
import unnamed.DisplayUtils;
import unnamed.LocationUtils;
import unnamed.MediaConfig;
import unnamed.NetworkErrors;
import unnamed.Strings;

/**
 * Sidebar list built from the media config's content array. Each category becomes
 * a group of rows, one per entry of its "items" array. Categories with a
 * "locationItems" object also get rows for the current location (when location is
 * enabled) and for each saved location.
 */
public class WDTSidebarListView extends ListView implements ViewPositionListener {

    /**
     * Both listeners are created once and shared by every row that onViewReady sets up.
     */
    View.OnClickListener rowClickListener = new RowClickListener(this);
    View.OnClickListener badgeClickListener = new SidebarBadgeClickListener(this);

    // Row map key and the view it fills, for the SimpleAdapters.
    //
    private static final String[] itemKeys = { "sidebarItemTitle" };
    /**
     * This array lines up with itemKeys by index: each key's value fills the view with the same
     * index.
     */
    private static final int[] itemIds = { R.id.label };

    public WDTSidebarListView(Context context) {
        super(context);
        setupList();
    }

    public WDTSidebarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupList();
    }

    //
    // Utility functions
    //

    private static Map newRowMap(String titleText) {
        Map map = new HashMap();
        // This key must match itemKeys for the SimpleAdapter to show the title.
        map.put("sidebarItemTitle", titleText);
        return map;
    }

    static void saveSelection(int selection) {
        // The saved value is the flat adapter position, so it points at a different row if the
        // list contents change.
        AppPreferences.putIntPref(selection, "sidebarSidebarSelection");
        AppPreferences.commitPrefs();
    }

    //
    // END Utility functions
    //

    // Saves the clicked row as the selection and opens its screen.
    //
    static void onRowClicked(WDTSidebarListView listView, int position) {
        // Returns null for positions that are not items, such as section headers, and those clicks
        // are ignored.
        SidebarItem item = (SidebarItem) ((SectionedListAdapter) listView.getAdapter()).getSectionItem(position);

        if (item != null) {
            // The selection is saved before the screen launches, so the next sidebar shows it
            // highlighted.
            saveSelection(position);

            // Items with a location open the map screen.
            //
            if (item.hasLocation()) {
                listView.openItem(item, "com.valteno.android.weatherradio.alerts.WDTCurrentConditionsMapActivity");
            } else {
                try {
                    Context context = listView.getContext();
                    // The activity to start is named in the item's config. A class that cannot be
                    // found is logged and nothing opens.
                    Class activityClass = Class.forName(item.activityClass);

                    Intent intent = new Intent(context, activityClass);
                    intent.putExtra(AppIntents.qualify("config"), item.json);

                    // The context must be an Activity, because the current screen is finished
                    // after the launch.
                    context.startActivity(intent);
                    ((Activity) context).finish();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static void launchItem(WDTSidebarListView listView, SidebarItem item, String listActivityClassName) {
        listView.openItem(item, listActivityClassName);
    }

    // Loads the item.
    //
    private void openItem(SidebarItem item, String listActivityClassName) {
        // The current location row is recognised by its exact name, and its alerts are stored
        // under a fixed tag rather than by coordinates.
        boolean isCurrentLocation = item.name.equals("Current Location");
        WDTLocation loc = item.location;
        String alertListTag = isCurrentLocation ? "currentLocationTile"
                : LlgCoordinates.encodeLocation(loc);
        Context context = getContext();
        // An alert error stored for this location stops the screen from opening.
        IOException networkError = AlertsManager.getInstance().getAlertError(alertListTag);

        if (networkError == null) {
            try {
                // Class.forName() throws ClassNotFound exceptions.
                //
                Intent intent = new Intent(context, Class.forName(listActivityClassName));
                intent.putExtra(AppIntents.qualify("location"), loc);
                intent.putExtra(AppIntents.qualify("isCurrentLocation"), isCurrentLocation);
                intent.putExtra(AppIntents.qualify("config"), item.json);

                context.startActivity(intent);
                ((Activity) context).finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Report the stored alert error instead of opening the screen.
            //
            NetworkErrors.showNetworkError(context, networkError);
        }
    }

    private void addGroup(JSONObject section, SectionedListAdapter builder) {
        String sectionName = section.optString("name");

        // optString returns an empty string rather than null for a missing name, so an unnamed
        // section still becomes a group.
        if (sectionName != null) {
            ArrayList sectionItems = new ArrayList();
            List sectionList = new LinkedList();

            JSONArray items = section.optJSONArray("items");
            if (items != null) {
                // Add each item to the list.
                //
                try {
                    // A bad entry stops the loop, but the rows added before it are kept.
                    for (int index = 0; index < items.length(); index++) {
                        JSONObject item = items.getJSONObject(index);

                        sectionList.add(newRowMap(item.optString("name")));
                        // The row maps and the items are added in step, so each index in one list
                        // matches the same index in the other.
                        sectionItems.add(new SidebarItem(item));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Add a group named sectionName using the list of rows built from the items.
            //
            builder.addSection(sectionName, new SimpleAdapter(getContext(), sectionList, R.layout.listitem_sidebar, itemKeys, itemIds), sectionItems);
        }
    }

    private void setupList() {
        // This gives a 1 dp divider in pixels.
        int listDividerHeight = (int) DisplayUtils
                .dpToPixels(1.0f, getContext());

        setDivider(new ColorDrawable(0xFF414551));
        setDividerHeight(listDividerHeight);
        setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The items load before the store check, so the first build does not wait on the store.
        loadItems();

        // Initialize the store if it isn't yet.
        //
        if (!StoreManager.isInitialized()) {
            WDTBaseApplication.getInstance().resumeMasIfRunning();
            StoreManager.getInstance().load();
        }
    }

    private void loadItems() {
        // With no content array, no adapter is set and the list stays empty.
        JSONArray categories = MediaConfig.getInstance().getContentArray();

        if (categories != null) {
            SectionedListAdapter listBuilder = new SectionedListAdapter(getContext(), this);

            try {
                for (int catIndex = 0; catIndex < categories.length(); catIndex++) {
                    JSONObject section = categories.getJSONObject(catIndex);
                    // A category counts as location-based when it has a non-empty locationItems
                    // value.
                    if (Strings.isValid(section.optString("locationItems"))) {
                        // Handle the categories which have locationItems specially; populate
                        // their list at runtime with current location and custom locations.

                        // Begin code to add a category.
                        String sectionName = section.optString("name");

                        if (sectionName != null) {
                            ArrayList sectionItems = new ArrayList();
                            List sectionList = new LinkedList();

                            JSONObject config = section.optJSONObject("locationItems");
                            if (config != null) {
                                // If location is enabled and there is a fix, add a row for the
                                // current location.
                                //
                                if (LocationUtils.isLocationEnabled() && LocationTracker.getInstance().getLastLocation() != null) {
                                    LocationTracker loc = LocationTracker.getInstance();
                                    double latitude = loc.getLastLocation().getLatitude();
                                    double longitude = loc.getLastLocation().getLongitude();

                                    WDTLocation curLoc = new WDTLocation();
                                    // This name must match the checks for "Current Location" in
                                    // openItem and onViewReady.
                                    curLoc.setLocationName("Current Location");
                                    curLoc.setLatitude((float) latitude);
                                    curLoc.setLongitude((float) longitude);

                                    sectionList.add(newRowMap("Current Location"));
                                    sectionItems.add(new SidebarItem(config, curLoc, R.drawable.table_cell_dark_location));
                                }

                                TargetPhoneLocationManager locs = TargetPhoneLocationManager.getInstance();
                                // The list is copied, so the loop is not affected if the manager
                                // changes it meanwhile.
                                ArrayList locations = (ArrayList) locs.getLocations().clone();
                                if (locations != null) {
                                    for (Object l : locations) {
                                        WDTLocation loc = (WDTLocation) l;

                                        sectionList.add(newRowMap(loc.getLocationName()));
                                        // Saved locations follow the current location row, and the
                                        // section's regular items come after them.
                                        sectionItems.add(new SidebarItem(config, loc, R.drawable.table_cell_dark_marker));
                                    }
                                }
                            }

                            JSONArray items = section.optJSONArray("items");
                            if (items != null) {
                                // Add each item to the list.
                                //
                                try {
                                    for (int index = 0; index < items.length(); index++) {
                                        JSONObject item = items.getJSONObject(index);

                                        sectionList.add(newRowMap(item.optString("name")));
                                        sectionItems.add(new SidebarItem(item));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Add a group named sectionName using the list of rows built from the items.
                            //
                            listBuilder.addSection(sectionName, new SimpleAdapter(getContext(), sectionList, R.layout.listitem_sidebar, itemKeys, itemIds), sectionItems);
                        }
                        // No locationItems value defined, handle it normally.
                    } else {
                        addGroup(section, listBuilder);
                    }
                }
            } catch (JSONException e) {
                // An unreadable category stops the loop; the groups added so far are kept.
                //
            }

            // A new adapter replaces the old one, which is how reload shows updated locations.
            setAdapter(listBuilder);
            setItemsCanFocus(true);
            setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }

    /**
     * Rebuilds the whole list from the config and the saved locations.
     */
    public final void reload() {
        loadItems();
    }

    @Override
    public final void onViewReady(View view, int position) {
        // Make an OnClickListener for the button and add it to the list item view.
        //
        view.setTag(Integer.valueOf(position));
        SidebarItem item = (SidebarItem) ((SectionedListAdapter) getAdapter()).getSectionItem(position);
        if (item != null) {
            // Set the title text.
            //
            TextView titleText = (TextView) view.findViewById(R.id.label);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            WDTLocationAlertBadgeButton alertBadge = (WDTLocationAlertBadgeButton) view.findViewById(R.id.alertBadge);

            titleText.setText(item.name);
            icon.setImageResource(item.iconRes);
            // The badge level is set to the row position here, and setAlert sets it again below.
            alertBadge.setLevel(position);

            // Set the number displayed in the badge and the color.
            //
            String alertsMax = "0";
            int alertsLevel = 0;
            AlertsManager alertsManager = AlertsManager.getInstance();

            // Items with a location show that location's alerts.
            //
            if (item.hasLocation()) {
                if (item.name.equals("Current Location")) {
                    alertsMax = alertsManager.getAlertCountText("currentLocationTile");
                    alertsLevel = alertsManager.getAlertLevel("currentLocationTile");
                } else {
                    // Regular custom location; get alert info
                    String tag = LlgCoordinates.encodeLocation(item.location);
                    alertsMax = alertsManager.getAlertCountText(tag);
                    alertsLevel = alertsManager.getAlertLevel(tag);
                }
            } else if (item.activityClass.endsWith("WDTMediaAlertsActivity")) {
                // The alerts button shows the station's alerts; the level is 1 when there are any.
                //
                String stationId = AppPreferences.getStationId();
                alertsMax = alertsManager.getAlertCountText(stationId);
                ArrayList alerts = alertsManager.getAlertList(stationId);
                // For the alerts row, the level is 1 when there is at least one station alert and
                // 0 otherwise.
                alertsLevel = ((alerts != null) && (alerts.size() > 0)) ? 1 : 0;
            }
            alertBadge.setAlert(alertsLevel, alertsMax);

            // Hook up the badge click listener.
            //
            alertBadge.setOnClickListener(badgeClickListener);

            // Hook up the listener for a row.
            //
            view.setOnClickListener(rowClickListener);

            // Highlight the saved selection; with none saved, select the first item whose isLocked() is true.
            //
            int backgroundResource;
            int savedSelection = AppPreferences.getPrefInt("sidebarSidebarSelection");
            // With no saved selection (-1), the first bound item whose isLocked() is true is saved
            // as the selection.
            if ((savedSelection == -1) && item.isLocked()) {
                saveSelection(position);
                savedSelection = position;
            }
            backgroundResource = (position == savedSelection) ? R.color.sidebar_row_background_selected_color : R.color.sidebar_row_background_color;
            view.setBackgroundResource(backgroundResource);
        }
    }
}
