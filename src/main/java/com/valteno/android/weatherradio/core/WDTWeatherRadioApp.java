/*
 * Application class that, on startup, clears the stored sidebar selection and initializes device
 * registration. It also keeps a process-wide sidebarOpen flag, which ActivityHelper reads and
 * clears when a screen with a slide button starts.
 */
package com.valteno.android.weatherradio.core;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.networking.DeviceRegistration;

public class WDTWeatherRadioApp extends WDTBaseApplication {
    private boolean sidebarOpen = false;

    public static WDTWeatherRadioApp getApp() {
        return (WDTWeatherRadioApp) WDTBaseApplication.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SidebarSelectionHelper.clearSidebarSelection(this);
        DeviceRegistration.initialize();
    }

    public final void setSidebarOpen(boolean open) {
        this.sidebarOpen = open;
    }

    public final boolean isSidebarOpen() {
        return this.sidebarOpen;
    }
}
