/*
 * Dispatches in-app billing broadcasts by action. State-change data and its signature go to
 * StoreManager.verifyPurchase, and a notify id is passed on to getPurchaseInformation2. A response
 * code is only logged, and any other action is logged as an error.
 */
package com.valteno.android.common.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valteno.android.common.application.WDTBaseApplication;

public class WDTStoreReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        WDTBaseApplication.logInfo ("WDTStoreReceiver", "Received action: " + action);
        if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals (action)) {
            String signedData = intent.getStringExtra ("inapp_signed_data");
            String signature = intent.getStringExtra ("inapp_signature");
            WDTBaseApplication.logInfo ("WDTStoreReceiver", "purchaseStateChanged got signedData: " + signedData);
            WDTBaseApplication.logInfo ("WDTStoreReceiver", "purchaseStateChanged got signature: " + signature);
            // Either extra may be null; verifyPurchase receives both as they are.
            StoreManager.getInstance().verifyPurchase(signedData, signature);
        } else if ("com.android.vending.billing.IN_APP_NOTIFY".equals (action)) {
            String notifyId = intent.getStringExtra ("notification_id");
            WDTBaseApplication.logInfo ("WDTStoreReceiver", "notify got id: " + notifyId);
            // The single notification id is wrapped in a one-element array for
            // getPurchaseInformation2.
            String [] notifyIds = new String [1];
            notifyIds[0] = notifyId;
            StoreManager.getInstance().getPurchaseInformation2(notifyIds);
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals (action)) {
            long requestId = intent.getLongExtra ("request_id", -1L);
            // Missing extras fall back to request id -1 and the RESULT_ERROR ordinal, so an absent
            // code is reported as an error.
            int responseCode = intent.getIntExtra ("response_code", BillingResponseCode.RESULT_ERROR.ordinal());
            WDTBaseApplication.logInfo ("WDTStoreReceiver", "checkResponseCode got requestId: " + requestId);
            WDTBaseApplication.logInfo ("WDTStoreReceiver", "checkResponseCode got responseCode: " + BillingResponseCode.fromIndex (responseCode));
        } else {
            WDTBaseApplication.logError ("WDTStoreReceiver", "unexpected action: " + action);
        }
    }
}
