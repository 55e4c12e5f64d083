/*
 * Reacts to a trial expiry broadcast. When the application is active it opens the expiry dialog
 * with the broadcast's ticker and body text; otherwise it posts a status bar notification that
 * opens the store. In both cases a positive days-remaining extra makes StoreManager schedule the
 * next alarm from the same intent.
 */
package com.valteno.android.common.store;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.weatherradio.store.WDTStoreActivity;

import unnamed.ResourceUtils;

public class WDTTrialExpiryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent trialExpiredIntent) {
        WDTBaseApplication application = WDTBaseApplication.getInstance();

        if (application.isActive()) {

            Intent intent = new Intent ();
            intent.putExtra("com.valteno.android.common.store.EXTRA_TICKER_TEXT", trialExpiredIntent.getStringExtra("com.valteno.android.common.store.EXTRA_TICKER_TEXT"));
            intent.putExtra("com.valteno.android.common.store.EXTRA_BODY_TEXT", trialExpiredIntent.getStringExtra("com.valteno.android.common.store.EXTRA_BODY_TEXT"));
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver's
            // context, not from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            intent.setClass (context, WDTTrialExpiryDialogActivity.class);
            context.startActivity (intent);
        } else {
            // With the fixed id 0, each new expiry notification replaces the previous one.
            int notificationId = 0;

            int drawableId = ResourceUtils.drawableId ("appicon_statusbar");
            String appName = ResourceUtils.getStringByName ("appName");

            String tickerText = trialExpiredIntent.getStringExtra("com.valteno.android.common.store.EXTRA_TICKER_TEXT");
            String bodyText = trialExpiredIntent.getStringExtra ("com.valteno.android.common.store.EXTRA_BODY_TEXT");
            Notification notification = new Notification (drawableId, tickerText, System.currentTimeMillis());
            // Auto-cancel removes the notification once it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.number = 1;

            Intent intent = new Intent (application, WDTStoreActivity.class);
            // FLAG_UPDATE_CURRENT reuses any existing pending intent with request code 0 and
            // replaces its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity (context,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo (context, appName, bodyText, pendingIntent);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify (notificationId, notification);
        }

        // A missing extra reads as 0, so no further alarm is scheduled; 3 days left, for example,
        // schedules another.
        int daysRemainingRemaining = trialExpiredIntent.getIntExtra ("com.valteno.android.common.store.EXTRA_DAYS_REMAINING", 0);
        if (daysRemainingRemaining > 0) {
            StoreManager.getInstance().scheduleTrialExpiryAlarm (trialExpiredIntent);
        }
    }
}
