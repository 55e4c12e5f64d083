/*
 * Receives purchase completion messages from the store manager. It reloads the store's products
 * when an item is purchased or a reset is signalled.
 */
package com.valteno.android.weatherradio.store;

import android.os.Handler;
import android.os.Message;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.store.PurchaseInfo;

import java.lang.ref.WeakReference;

final class PurchaseHandler extends Handler {
    /**
     * The weak reference lets the activity be collected while messages are pending; a collected
     * activity is simply not refreshed.
     */
    private final WeakReference activityRef;

    PurchaseHandler(WDTStoreActivity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        PurchaseInfo info = null;

        boolean purchase = false;

        // The string "RESET" counts as a purchase, so a reset also reloads the products. Any other
        // object is treated as a PurchaseInfo.
        if (msg.obj instanceof String && msg.obj.toString().equals("RESET")) {

            purchase = true;
        }
        else {
            info = (PurchaseInfo) msg.obj;

            if (info.isPurchased()) {
                purchase = true;
            }
        }

        if (purchase) {
            WDTBaseApplication.logInfo("WDTStoreActivity", "Item Purchased");

            WDTStoreActivity activity = (WDTStoreActivity) activityRef.get();

            if (activity != null) {
                WDTStoreActivity.refreshProducts(activity);
            }
        }
    }
}
