/*
 * Base plain activity that hands its lifecycle to an ActivityHelper. onCreate builds the helper
 * and loads the intent's config before the other callbacks use it, and start, resume, stop and
 * destroy follow the matching callbacks. Back is consumed when the helper closes an open sidebar;
 * otherwise the default Back runs.
 */
package com.valteno.android.weatherradio.core;

import android.app.Activity;
import android.os.Bundle;

import com.valteno.android.common.extras.SafeJsonObject;

public class WDTBaseActivity extends Activity {
    ActivityHelper activityHelper;

    public final SafeJsonObject getExtras() {
        return this.activityHelper.getExtras();
    }

    @Override
    public void onBackPressed() {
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
