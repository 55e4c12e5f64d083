/*
 * Turns a message carrying a Twitter authentication URL into a web view screen started for a
 * result with LOGIN_REQUEST_CODE, so the outcome arrives in WDTTwitterActivity.onActivityResult.
 */
package com.valteno.android.weatherradio.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.weatherradio.webviews.WDTSecondLevelWebViewActivity;

import java.lang.ref.WeakReference;

final class AuthenticationHandler extends Handler{
    /**
     * Weak reference, so a pending message does not keep a finished activity alive.
     */
    WeakReference activityRef;

    public AuthenticationHandler(Activity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public final void handleMessage(Message msg)  {
        Activity activity = (Activity)activityRef.get();
        // If the activity has been collected, the message is dropped and nothing opens.
        if(activity != null) {
            String authUrl = (String)msg.obj;
            Intent intent = new Intent(WDTBaseApplication.getInstance().getApplicationContext(), WDTSecondLevelWebViewActivity.class);
            intent.putExtra("URL", authUrl);
            intent.putExtra("NAME", "Twitter Authentication");
            intent.putExtra("TOOLBAR", "0");
            activity.startActivityForResult(intent,WDTTwitterActivity.LOGIN_REQUEST_CODE );
        }
    }
}
