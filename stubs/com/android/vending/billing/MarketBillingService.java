/*
 * Stand-in for the Android Market / Google Play in-app billing service (version 1), which can't be
 * had. It answers every request with "billing unavailable" and never reports a purchase. A test may
 * bind it in place of the real service; nothing in it grants a product.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import unnamed.BillingServiceStub;

public class MarketBillingService extends Service {
    /** The service's response code for "billing unavailable". */
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    private long nextRequestId = 1;

    private final BillingServiceStub binder = new BillingServiceStub() {
        @Override
        public Bundle sendBillingRequest(Bundle request) {
            return answer(request);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    final synchronized Bundle answer(Bundle request) {
        long requestId = nextRequestId++;
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        result.putLong("REQUEST_ID", requestId);
        String method = request != null ? request.getString("BILLING_REQUEST") : null;
        if ("REQUEST_PURCHASE".equals(method)) {
            // The purchase page is replaced by the service's asynchronous answer for this request:
            // a RESPONSE_CODE broadcast to the asking app saying billing is unavailable.
            Intent response = new Intent("com.android.vending.billing.RESPONSE_CODE");
            response.setPackage(request.getString("PACKAGE_NAME"));
            response.putExtra("request_id", requestId);
            response.putExtra("response_code", RESULT_BILLING_UNAVAILABLE);
            result.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(this, (int) requestId, response,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return result;
    }
}
