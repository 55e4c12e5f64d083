/*
 * Stand-in for Google Play's purchase page, which the billing service's PURCHASE_INTENT opens (see
 * MarketBillingService): it says whether the item was bought or billing is unavailable, and closes
 * on OK.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MarketPurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String item = getIntent().getStringExtra("ITEM_ID");
        boolean paid = getIntent().getIntExtra("RESPONSE_CODE", MarketBillingService.RESULT_BILLING_UNAVAILABLE)
                == MarketBillingService.RESULT_OK;
        TextView message = new TextView(this);
        message.setText(paid ? item + " bought."
                : "Billing unavailable: " + item + " was not bought. In-app billing is not available on this device.");
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(24, 24, 24, 24);
        page.addView(message);
        page.addView(ok);
        setContentView(page);
    }
}
