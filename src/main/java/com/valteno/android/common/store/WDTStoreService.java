/*
 * Binds to the market billing service when created and, once connected, hands the wrapped billing
 * interface to StoreManager. The service itself accepts no bindings; it only holds that
 * connection.
 */
package com.valteno.android.common.store;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valteno.android.common.application.WDTBaseApplication;

import unnamed.BillingService;
import unnamed.BillingServiceStub;

public class WDTStoreService extends Service implements ServiceConnection {

    private BillingService billingService;
    private static WDTStoreService instance;

    public WDTStoreService () {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WDTBaseApplication.logInfo ("WDTStoreService", "Service starting with onCreate");

        try {
            // setPackage limits the bind to the com.android.vending package, and BIND_AUTO_CREATE
            // starts the billing service if it is not running. A false return or a
            // SecurityException is only logged.
            if (bindService (new Intent ("com.android.vending.billing.MarketBillingService.BIND").setPackage ("com.android.vending"), this, Context.BIND_AUTO_CREATE)) {
                WDTBaseApplication.logDebugWithTag ("WDTStoreService", "Market Billing Service Successfully Bound");
            } else {
                WDTBaseApplication.logError ("WDTStoreService", "Market Billing Service could not be bound.");
            }
        } catch (SecurityException e) {
            WDTBaseApplication.logError ("WDTStoreService", "Market Billing Service could not be bound. SecurityException: " + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        WDTBaseApplication.logInfo ("WDTStoreService", "Market Billing Service Connected.");
        billingService = BillingServiceStub.asInterface (service);
        StoreManager.getInstance().setBillingService (getBaseContext(), billingService);
        // The static instance is set only after StoreManager has received the billing service.
        instance = this;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        billingService = null;
    }
}
