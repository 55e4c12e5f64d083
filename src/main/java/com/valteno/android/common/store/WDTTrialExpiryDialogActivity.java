/*
 * Shows the trial expiry dialog with a title and body taken from intent extras and two buttons:
 * Store opens the store activity and Dismiss closes the dialog. Back does nothing, and the
 * activity finishes whenever it is paused, so it never stays behind another screen.
 */
package com.valteno.android.common.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;

public class WDTTrialExpiryDialogActivity extends Activity {

    View.OnClickListener storeClickListener;
    View.OnClickListener dismissClickListener;

    public WDTTrialExpiryDialogActivity() {
        storeClickListener = new OpenStoreClickListener(this);
        dismissClickListener = new DismissClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_dialog);

        Intent intent = getIntent();
        String tickerText = intent.getStringExtra("com.valteno.android.common.store.EXTRA_TICKER_TEXT");
        String messageText = intent.getStringExtra ("com.valteno.android.common.store.EXTRA_BODY_TEXT");

        TextView titleTextView = (TextView)findViewById(R.id.title);
        titleTextView.setText(tickerText);

        TextView messageTextView = (TextView)findViewById(R.id.message);
        messageTextView.setText(messageText);

        // set positive button
        String label = "Store";
        Button button = (Button)findViewById(R.id.positiveButton);
        button.setText(label);
        button.setOnClickListener(storeClickListener);

        // set negative button
        label = "Dismiss";
        button = (Button)findViewById(R.id.negativeButton);
        button.setText(label);
        button.setOnClickListener(dismissClickListener);
    }

    /**
     * Left empty so the back key cannot close the dialog; only the buttons or leaving the screen
     * do.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        finishIfNotFinishing();
    }

    /**
     * Guards finish so that a click after onPause has begun finishing does nothing more.
     */
    final void finishIfNotFinishing() {
        if (!isFinishing()) {
            finish();
        }
    }
}
