/*
 * Dispatches taps on store controls by their tag, "type:value". Depending on the type, it switches
 * pages, opens a market listing, starts a purchase, adds a trial or resets the store.
 */
package com.valteno.android.weatherradio.store;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valteno.android.common.store.StoreManager;

import unnamed.BuildExpiry;

final class StoreItemClickListener implements View.OnClickListener {
    final WDTStoreActivity activity;

    StoreItemClickListener(WDTStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Tags have the form "type:value"
        String[] val = ((String) view.getTag()).split(":");

        if (val[0].equals(StoreItem.pageType)) {
            // An exact sku match wins. Failing that, the first sku that starts with the value is
            // chosen, so with skus ["a.x", "b.y"] a value of "b" selects page 1.
            int index = WDTStoreActivity.skus.indexOf(val[1]);

            if (index == -1) {
                boolean foundSku = false;

                for (int i = 0; !foundSku && i < WDTStoreActivity.skus.size(); i++) {
                    String testSku = (String) WDTStoreActivity.skus.get(i);

                    if (testSku.startsWith(val[1])) {
                        foundSku = true;
                        index = i;
                    }
                }
            }

            // A value that matches no sku leaves the page unchanged.
            if (index != -1) {
                activity.selectPage(index);
            }
        }
        else if (val[0].equals(StoreItem.storeType)) {
            Intent myIntent = new Intent("android.intent.action.VIEW");
            // The value is the app package id for the market details page.
            myIntent.setData(Uri.parse("market://details?id=" + val[1]));
            activity.startActivity(myIntent);
        }
        else if (val[0].equals(StoreItem.storePurchaseType)) {
            StoreManager.getInstance().requestPurchase2(view.getContext(), val[1]);
        }
        else if (val[0].equals(StoreItem.trialType)) {
            // WDTStore ID for trial
            StoreManager.getInstance().addTrial(StoreManager.getInstance().findTrial(val[1]));

            WDTStoreActivity.refreshProducts(activity);
        }
        else if (val[0].equals(StoreItem.customType)) {
            // Reset runs only in builds with expiry enabled and only for the value "reset"; other
            // custom values do nothing.
            if (BuildExpiry.expiryEnabled && val[1].equals("reset")) {
                StoreManager.getInstance().reset();

                WDTStoreActivity.refreshProducts(activity);
            }
        }
    }
}
