/*
 * Applies a TwitterManager notification on the UI thread: null data means only the login state
 * changed, otherwise the data is a list of new statuses prepended to the activity's list before
 * redrawing.
 */
package com.valteno.android.weatherradio.twitter;

import java.util.ArrayList;

final class UpdateRunnable implements Runnable {
    final WDTTwitterActivity activity;
    Object data;

    public UpdateRunnable(WDTTwitterActivity activity, Object data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final void run() {
        if(data == null) {
            activity.updateLoginButton();
            activity.refreshView();
        } else  {
            if(data != null) {
                ArrayList newStatuses = (ArrayList)data;
                activity.statuses.addAll(0, (ArrayList)newStatuses.clone());
            }
            activity.refreshView();
        }
    }
}
