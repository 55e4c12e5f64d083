/*
 * Stand-in for the Google Cloud Messaging client library (gcm.jar, GCMRegistrar), which can't be
 * had and whose service is shut down. Registering makes the registration id of this install for
 * the sender (the same id each time) and hands it to the app the way the service did: a
 * REGISTRATION broadcast to the app's GCM receiver; the id is kept once the app's intent service
 * has handled it. No message ever comes from a server; a test may send the RECEIVE broadcast
 * itself.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    /** The broadcast that carries a new registration id to the app. */
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    /** The broadcast that carries a pushed message to the app. */
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";

    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_INSTALL_ID = "installId";

    private GCMRegistrar() {
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Returns the kept registration id, or "" when the device is not registered. */
    public static String getRegistrationId(Context context) {
        // Unlike gcm.jar, the kept id is not cleared when the app version changes.
        return store(context).getString(KEY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    /** Forgets the registration id. */
    public static void unregister(Context context) {
        // Only the kept id is removed: unlike gcm.jar, no unregister request or UNREGISTERED
        // broadcast follows.
        store(context).edit().remove(KEY_REG_ID).commit();
    }

    /** Keeps the id once the app has handled its REGISTRATION broadcast. */
    static void setRegistrationId(Context context, String regId) {
        store(context).edit().putString(KEY_REG_ID, regId).commit();
    }

    /**
     * Registers the device for the sender: broadcasts the install's id for the sender to the
     * app's GCM receiver.
     */
    public static void register(Context context, String senderId) {
        String installId = store(context).getString(KEY_INSTALL_ID, null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            store(context).edit().putString(KEY_INSTALL_ID, installId).commit();
        }
        String regId = senderId + ":" + installId;
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.sendBroadcast(intent);
    }
}
