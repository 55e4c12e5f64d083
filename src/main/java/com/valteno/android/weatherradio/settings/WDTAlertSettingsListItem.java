package com.valteno.android.weatherradio.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.alerts.AlertTypeFilter;

import unnamed.MediaConfig;

/**
 * One alert row; checking it redraws the tick, status text and sync spinner from the current alert
 * filter state.
 */
public class WDTAlertSettingsListItem extends RelativeLayout implements Checkable {
    private boolean checked;

    public WDTAlertSettingsListItem(Context context) {
        super(context);
    }

    public WDTAlertSettingsListItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void setChecked(boolean z) {
        boolean z2;
        String string;
        this.checked = z;
        TextView textView = (TextView) findViewById(R.id.alertAbbrev);
        if (textView != null) {
            AlertTypeFilter instance = AlertTypeFilter.getInstance();
            String alertTypes = instance.getAlertTypes();
            CheckedTextView checkedTextView = (CheckedTextView) findViewById(R.id.alertDesc);
            // With no alert types loaded, only the checked flag changes.
            if (alertTypes != null) {
                String charSequence = textView.getText().toString();
                boolean contains = alertTypes.contains(charSequence);
                // A pending filter change shows a spinner and leaves the row unticked.
                boolean pending = instance.containsFilter(charSequence);
                TextView textView2 = (TextView) findViewById(R.id.alertDetail);
                String status = instance.getStatus(charSequence);
                if (status != null) {
                    textView2.setText(status);
                    string = status;
                } else if (contains) {
                    string = "Enabled";
                } else {
                    string = "Disabled";
                }
                int restricted = (!StoreManager.getInstance().isPushEnabled() || !WDTBaseApplication.getInstance().isMasRunning()) ? 1 : 0;
                boolean isImapConnectEnabled = MediaConfig.getInstance().isImapConnectEnabled();
                // Every row except "qqq" is ticked only when push is on and the change is not
                // pending; with push off it shows Disabled.
                if (!charSequence.equals("qqq") || StoreManager.getInstance().isPushEnabled()) {
                    if (StoreManager.getInstance().isPushEnabled()) {
                        z2 = contains && !pending;
                    } else {
                        string = "Disabled";
                        z2 = false;
                    }
                } else if (restricted == 0 || !isImapConnectEnabled) {
                    string = "Disabled";
                    z2 = false;
                } else {
                    z2 = contains;
                }
                checkedTextView.setChecked(z2);
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.syncProgress);
                if (pending) {
                    // INVISIBLE keeps the row's layout space either way.
                    progressBar.setVisibility(VISIBLE);
                    textView2.setText(WDTBaseApplication.getInstance().getApplicationContext().getString(R.string.preferencePending));
                } else {
                    progressBar.setVisibility(INVISIBLE);
                    textView2.setText(string);
                }
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!this.checked);
    }
}
