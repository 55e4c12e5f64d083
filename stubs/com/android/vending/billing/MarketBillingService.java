/*
 * Stand-in for the Android Market / Google Play in-app billing service (version 1), which can't be
 * had. Billing is unavailable: every request is answered "billing unavailable", a purchase request
 * opens the purchase page saying so, and nothing is bought. Only a test's own call to
 * acceptPayments() makes it answer a purchase: it then notifies the app of the order and sends the
 * order data when asked, unsigned, as it holds no developer key.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BillingServiceStub;

public class MarketBillingService extends Service {
    public static final String BIND = "com.android.vending.billing.MarketBillingService.BIND";
    public static final int RESULT_OK = 0;
    /** The service's response code for "billing unavailable". */
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    private long nextRequestId = 1;
    private boolean acceptsPayments = false;
    /** Orders bought since acceptPayments(), as the order JSON the service reports. */
    private final List<JSONObject> orders = new ArrayList<JSONObject>();

    private final BillingServiceStub binder = new BillingServiceStub() {
        @Override
        public Bundle sendBillingRequest(Bundle request) {
            return answer(request);
        }
    };

    /** A test's own call: from now on purchases are paid and reported. */
    public synchronized void acceptPayments() {
        acceptsPayments = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    final synchronized Bundle answer(Bundle request) {
        long requestId = nextRequestId++;
        int code = acceptsPayments ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", code);
        result.putLong("REQUEST_ID", requestId);
        String method = request.getString("BILLING_REQUEST");
        String packageName = request.getString("PACKAGE_NAME");
        if ("REQUEST_PURCHASE".equals(method)) {
            String itemId = request.getString("ITEM_ID");
            Intent page = new Intent(this, MarketPurchaseActivity.class);
            page.putExtra("ITEM_ID", itemId);
            page.putExtra("RESPONSE_CODE", code);
            page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            result.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(this, (int) requestId, page,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            if (acceptsPayments) {
                JSONObject order = order(packageName, itemId);
                orders.add(order);
                Intent notify = new Intent("com.android.vending.billing.IN_APP_NOTIFY").setPackage(packageName);
                notify.putExtra("notification_id", order.optString("notificationId"));
                sendBroadcast(notify);
            }
        } else if ("GET_PURCHASE_INFORMATION".equals(method) && acceptsPayments) {
            List<String> ids = Arrays.asList(request.getStringArray("NOTIFY_IDS"));
            List<JSONObject> asked = new ArrayList<JSONObject>();
            for (JSONObject order : orders) {
                if (ids.contains(order.optString("notificationId"))) {
                    asked.add(order);
                }
            }
            sendPurchaseState(packageName, request.getLong("NONCE"), asked);
        } else if ("RESTORE_TRANSACTIONS".equals(method) && acceptsPayments && !orders.isEmpty()) {
            sendPurchaseState(packageName, request.getLong("NONCE"), orders);
        }
        Intent response = new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(packageName);
        response.putExtra("request_id", requestId);
        response.putExtra("response_code", code);
        sendBroadcast(response);
        return result;
    }

    private JSONObject order(String packageName, String itemId) {
        JSONObject order = new JSONObject();
        try {
            order.put("notificationId", "notify-" + (orders.size() + 1));
            order.put("orderId", "order-" + (orders.size() + 1));
            order.put("packageName", packageName);
            order.put("productId", itemId);
            order.put("purchaseTime", System.currentTimeMillis());
            order.put("purchaseState", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return order;
    }

    private void sendPurchaseState(String packageName, long nonce, List<JSONObject> list) {
        JSONObject data = new JSONObject();
        try {
            data.put("nonce", nonce);
            data.put("orders", new JSONArray(list));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Intent state = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(packageName);
        state.putExtra("inapp_signed_data", data.toString());
        state.putExtra("inapp_signature", "");
        sendBroadcast(state);
    }
}
