/*
 * Listens on the local broadcast bus for five actions, each prefixed with the package name, and
 * reacts for one activity that it holds weakly. A station change clears three stored last-update
 * entries, forces a media config update, updates the device registration and refetches station
 * messages. Alert, download and media config changes reload the activity's sidebar. finishActivity
 * closes the activity unless it is the location alerts screen. register and unregister must be
 * paired; ActivityHelper does this in start and stop.
 */
package com.valteno.android.weatherradio.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.locationAndSearch.TargetPhoneLocationManager;
import com.valteno.android.common.networking.DeviceRegistration;
import com.valteno.android.weatherradio.sidebar.WDTSidebarListView;

import java.lang.ref.WeakReference;

import unnamed.AlertsManager;
import unnamed.AppPreferences;
import unnamed.MediaConfig;

final class AppBroadcastReceiver extends BroadcastReceiver {
    /**
     * Weak, so the receiver does not keep a finished activity alive; get() can then return null.
     */
    private WeakReference activityRef;

    public AppBroadcastReceiver(Activity activity) {
        this.activityRef = new WeakReference(activity);
    }

    public final void register(Context context) {
        String broadcastNamespace = WDTBaseApplication.getInstance().getPackageName();
        // Action names are namespaced by package name. onReceive rebuilds the same strings to tell
        // the actions apart.
        IntentFilter filter = new IntentFilter(broadcastNamespace + ".MEDIA_STATION_ID");
        filter.addAction(broadcastNamespace + ".locationAlertsChanged");
        filter.addAction(broadcastNamespace + ".locationDownloadStatus");
        filter.addAction(broadcastNamespace + ".mediaConfigUpdated");
        filter.addAction(broadcastNamespace + ".finishActivity");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
        TargetPhoneLocationManager locationManager = TargetPhoneLocationManager.getInstance();
        // Registering also starts a location refresh when none are loaded yet.
        if (locationManager.getLocations().size() == 0) {
            locationManager.refreshLocations();
        }
    }

    public final void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String broadcastNamespace = WDTBaseApplication.getInstance().getPackageName();
        if (action.equals(broadcastNamespace + ".MEDIA_STATION_ID")) {
            String stationId = intent.getStringExtra("data");
            AppPreferences.removePref("brandingMediaAlertsLastUpdate");
            AppPreferences.removePref("brandingMediaVideosLastUpdate");
            AppPreferences.removePref("brandingSidebarLastUpdate");
            // Commits the removals before the media config update is forced.
            AppPreferences.commitPrefs();
            MediaConfig.getInstance().forceUpdate();
            DeviceRegistration.getInstance().updateStationId();
            AlertsManager.getInstance().setStationId(stationId);
            AlertsManager.getInstance().fetchStationMessages();
        } else if (action.equals(broadcastNamespace + ".locationAlertsChanged")) {
            intent.getStringExtra("tileName");
            Activity activity = (Activity) this.activityRef.get();
            if (activity != null) {
                WDTSidebarListView sidebarList = (WDTSidebarListView) activity.findViewById(R.id.sidebarList);
                if (sidebarList != null) {
                    sidebarList.reload();
                }
            }
        } else if (action.equals(broadcastNamespace + ".locationDownloadStatus")) {
            // Only status values 2 and 4 reload the sidebar. A missing extra reads as 0 and is
            // ignored.
            switch (intent.getIntExtra("data", 0)) {
                case 2:
                case 4: {
                    Activity activity = (Activity) this.activityRef.get();
                    if (activity != null) {
                        WDTSidebarListView sidebarList = (WDTSidebarListView) activity.findViewById(R.id.sidebarList);
                        if (sidebarList != null) {
                            sidebarList.reload();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (action.equals(broadcastNamespace + ".mediaConfigUpdated")) {
            WDTSidebarListView sidebarList = (WDTSidebarListView) ((Activity) this.activityRef.get()).findViewById(R.id.sidebarList);
            if (sidebarList != null) {
                sidebarList.reload();
            }
        } else if (action.equals(broadcastNamespace + ".finishActivity")) {
            Activity activity = (Activity) this.activityRef.get();
            // Matching is by simple class name, so any class with a different simple name is
            // finished.
            if (!activity.getClass().getSimpleName().equals("WDTLocationAlertsActivity")) {
                activity.finish();
            }
        }
    }
}
