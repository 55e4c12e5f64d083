/*
 * Stand-in for the GCM client library's broadcast receiver (gcm.jar), which can't be had. It hands
 * each GCM broadcast (REGISTRATION, RECEIVE) to the app's intent service named by
 * getGCMIntentServiceClassName.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

    /** Names the app's GCMBaseIntentService subclass that handles the broadcasts. */
    protected abstract String getGCMIntentServiceClassName(Context context);

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context.getPackageName(), getGCMIntentServiceClassName(context));
        // Unlike gcm.jar, no wake lock is held while the service starts.
        context.startService(service);
    }
}
