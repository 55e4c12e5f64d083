/*
 * Fragment-capable version of WDTBaseActivity. It wires the same ActivityHelper into the
 * support-library lifecycle and adds trackEvent for subclasses. The helper is created and
 * configured in onCreate, so getExtras and trackEvent work only after a subclass has called
 * super.onCreate.
 */
package com.valteno.android.weatherradio.core;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.valteno.android.common.extras.SafeJsonObject;

public abstract class WDTBaseFragmentActivity extends FragmentActivity {
    private ActivityHelper activityHelper;

    public final SafeJsonObject getExtras() {
        return this.activityHelper.getExtras();
    }

    /**
     * Sends an analytics event through the helper.
     */
    protected final void trackEvent(String event, SafeJsonObject data) {
        // The helper drops the event when the config extras have no analytics entry.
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
        // Runs after super.onDestroy. The helper then removes the ad, stops the license check and
        // strips the view tree.
        this.activityHelper.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
