/*
 * Shows a full-screen, title-less alert whose title, message and negative-button visibility come
 * from intent extras keyed by the application's package name plus a suffix. Both buttons only
 * finish the activity.
 */
package com.valteno.android.common.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;

/**
 * Renders a full screen alert which is similar to an
 * {@link android.app.AlertDialog}.
 */
public class WDTDialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView on the next line, or the platform throws because content
        // already exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog);

        Bundle extras = getIntent().getExtras();
        // Extra keys are this package name followed by ".title", ".message" or
        // ".showNegativeButton", so senders must build them the same way.
        String pkgName = WDTBaseApplication.getInstance().getPackageName();
        TextView title = (TextView) findViewById(R.id.title);
        TextView message = (TextView) findViewById(R.id.message);

        // Set text
        title.setText(extras.getString(pkgName + ".title"));
        message.setText(extras.getString(pkgName + ".message"));

        // Setup buttons
        Button posButton = (Button) findViewById(R.id.positiveButton);
        posButton.setOnClickListener(new PositiveButtonListener(this));
        Button negButton = (Button) findViewById(R.id.negativeButton);
        // Show or hide negative button
        boolean showNegBtn = extras.getBoolean(pkgName + ".showNegativeButton",
                false);
        // An absent or false extra means GONE, which also removes the button's space from the
        // layout.
        if (showNegBtn) {
            negButton.setOnClickListener(new NegativeButtonListener(this));
        } else {
            negButton.setVisibility(View.GONE);
        }

    }

}
