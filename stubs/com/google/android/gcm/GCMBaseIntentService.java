/*
 * Stand-in for the GCM client library's intent service (gcm.jar), which can't be had. It works
 * through the intents GCMBroadcastReceiver passes on: a pushed message goes to onMessage, a new
 * registration id is kept and goes to onRegistered.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String name) {
        super(name);
    }

    /** A message pushed to the device; its data are the intent's extras. */
    protected abstract void onMessage(Context context, Intent intent);

    /** The device was registered under this id. */
    protected abstract void onRegistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        Context context = getApplicationContext();
        if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            onMessage(context, intent);
        } else if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            // Without an id the broadcast is dropped, whereas gcm.jar reports errors and
            // unregistering to the service.
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            }
        }
    }
}
