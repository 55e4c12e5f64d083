/*
 * Holds the lifecycle work that the app's base activities share, called from their own lifecycle
 * methods. loadConfig must run first: it parses the launching intent's config JSON into extras,
 * and start, resume and trackEvent read extras without a null check. start registers the broadcast
 * receiver, restores the sidebar position and open state, shows the ad and binds app-state
 * tracking; stop undoes the registration and binding. resume sends the appear analytics event and
 * reloads the sidebar. destroy drops the ad, stops the license check and strips the view tree.
 */
package com.valteno.android.weatherradio.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.facebook.Settings;
import com.go.abclocal.kgo.android.weather.R;
import com.google.ads.doubleclick.DfpAdView;
import com.valteno.android.common.application.ApplicationStateConnection;
import com.valteno.android.common.extras.SafeJsonObject;
import com.valteno.android.common.licensing.LicenseChecker;
import com.valteno.android.weatherradio.sidebar.WDTSidebarButton;
import com.valteno.android.weatherradio.sidebar.WDTSidebarListView;

import org.json.JSONException;

import unnamed.AdController;
import unnamed.AnalyticsManager;
import unnamed.AppConfig;
import unnamed.AppIntents;
import unnamed.AppPreferences;

public final class ActivityHelper {
    private final Activity activity;
    private ApplicationStateConnection appLifecycle;
    /**
     * Config parsed from the launching intent. It is never null after loadConfig, and it is empty
     * when the intent has no config or holds bad JSON.
     */
    private SafeJsonObject extras;
    private AppBroadcastReceiver receiver;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
        this.appLifecycle = new ApplicationStateConnection();
    }

    public final void start() {
        this.receiver = new AppBroadcastReceiver(this.activity);
        this.receiver.register(this.activity);
        WDTSidebarListView sidebar = (WDTSidebarListView) this.activity.findViewById(R.id.sidebarList);
        if (sidebar != null) {
            sidebar.smoothScrollToPosition(AppPreferences.getPrefInt("sidebarSidebarSelection"));
        }
        View sidebarContainer = this.activity.findViewById(R.id.sidebar);
        WDTSidebarButton btn = (WDTSidebarButton) this.activity.findViewById(R.id.slideButton);
        // The button can only drive the sidebar when both views exist in this layout.
        if (!(sidebarContainer == null || btn == null)) {
            btn.attachSidebar(sidebarContainer);
        }
        // A layout without slideButton leaves the flag set for the next screen that has one.
        if (btn != null && WDTWeatherRadioApp.getApp().isSidebarOpen()) {
            btn.toggle();
            WDTWeatherRadioApp.getApp().setSidebarOpen(false);
        }
        SafeJsonObject ads = this.extras.optObject("ads");
        AdController.getInstance().showAd(this.activity, ads);
        AnalyticsManager.getInstance().startActivity(this.activity);
        this.appLifecycle.bind(this.activity);
    }

    public final void loadConfig(Intent intent) {
        try {
            // The key is qualified through AppIntents, so senders must put the config under the
            // same qualified name.
            String config = intent.getStringExtra(AppIntents.qualify("config"));
            if (config != null) {
                this.extras = new SafeJsonObject(config);
            }
        } catch (JSONException e) {
        }
        // Covers both an absent extra and a parse failure, so extras is never null after this
        // point.
        if (this.extras == null) {
            this.extras = new SafeJsonObject();
        }
        AnalyticsManager.getInstance().setConfig(this.extras);
    }

    public final SafeJsonObject getExtras() {
        return this.extras;
    }

    public final void trackEvent(String name, SafeJsonObject data) {
        SafeJsonObject analyticsObj = this.extras.optObject("analytics");
        if (analyticsObj != null) {
            AnalyticsManager.getInstance().dispatchTrack(name, analyticsObj, data);
        }
    }

    /**
     * Must follow start, since receiver is only created there.
     */
    public final void stop() {
        this.receiver.unregister(this.activity);
        this.appLifecycle.unbind(this.activity);
        AnalyticsManager.getInstance().stopActivity(this.activity);
    }

    public final void resume() {
        // "analytics" holds the tracking config for the event.
        SafeJsonObject analyticsObj = this.extras.optObject("analytics");
        if (analyticsObj != null) {
            AnalyticsManager.getInstance().dispatchTrack("appear", analyticsObj, null);
        }
        AnalyticsManager.getInstance();
        // The install is published only when the app config's analytics section has a facebook
        // entry, using the facebookAppId string.
        if (AppConfig.getExtras("analytics").has("facebook")) {
            Settings.publishInstallAsync(this.activity, AppConfig.getString("facebookAppId"));
        }
        WDTSidebarListView sidebar = (WDTSidebarListView) this.activity.findViewById(R.id.sidebarList);
        if (sidebar != null) {
            sidebar.reload();
        }
        LicenseChecker.start(this.activity);
    }

    public final void destroy() {
        AdController.getInstance().destroyAd();
        LicenseChecker.stop();
        // Starts from the root of the decor view, so every view in the window is walked.
        recycleViews(this.activity.getWindow().getDecorView().getRootView());
        System.gc();
    }

    /**
     * Works depth first. It detaches background drawable callbacks, recurses into children, then
     * removes each ViewGroup's children except DfpAdView ones. AdapterView subclasses are left
     * whole because AdapterView does not support removeView.
     */
    private void recycleViews(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (!(view instanceof ViewGroup) || (view instanceof AdapterView)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            recycleViews(group.getChildAt(i));
        }
        // Remove every child except ad views; removing shifts the next child into this index
        int i2 = 0;
        // Example with children [A, Ad, B]: A is removed, leaving [Ad, B]; Ad is kept and i2
        // becomes 1; B is removed, and the loop ends with only Ad left.
        while (i2 < group.getChildCount()) {
            View child = group.getChildAt(i2);
            if (child instanceof DfpAdView) {
                i2++;
            } else {
                group.removeView(child);
            }
        }
    }

    public final boolean handleBackPress() {
        boolean isOpen = false;
        WDTSidebarButton btn = (WDTSidebarButton) this.activity.findViewById(R.id.slideButton);
        // This returns true only when the sidebar is open, so Back closes it instead of leaving.
        if (!(btn == null || !btn.isOpen())) {
            isOpen = true;
        }
        if (isOpen) {
            btn.toggle();
        }
        return isOpen;
    }
}
