/*
 * ListActivity version of WDTBaseActivity. The same ActivityHelper handles config, sidebar, ads,
 * analytics and teardown, and subclasses can send analytics events with trackEvent. onCreate must
 * run before any other call that uses the helper, since the helper does not exist until then.
 */
package com.valteno.android.weatherradio.core;

import android.app.ListActivity;
import android.os.Bundle;

import com.valteno.android.common.extras.SafeJsonObject;

public class WDTBaseListActivity extends ListActivity {
    ActivityHelper activityHelper;

    public final SafeJsonObject getExtras() {
        return this.activityHelper.getExtras();
    }

    /**
     * Sends an analytics event through the helper.
     */
    protected final void trackEvent(String event, SafeJsonObject data) {
        this.activityHelper.trackEvent(event, data);
    }

    @Override
    public void onBackPressed() {
        // Back first tries to close an open sidebar through the helper.
        if (!this.activityHelper.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activityHelper = new ActivityHelper(this);
        this.activityHelper.loadConfig(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.activityHelper.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume sends the appear event and reloads the sidebar.
        this.activityHelper.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.activityHelper.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.activityHelper.stop();
    }
}
