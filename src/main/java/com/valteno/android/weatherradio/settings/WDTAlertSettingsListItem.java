/*
 * A list row that keeps the checked flag passed to it, for isChecked and toggle, but draws its
 * check mark and status from AlertTypeFilter for the code in its alertAbbrev view. The status text
 * is the filter's status if there is one, otherwise "Enabled" or "Disabled" depending on whether
 * the code appears in getAlertTypes. A pending filter shows a progress bar and the pending string.
 * Push state, isMasRunning and isImapConnectEnabled are all read fresh on each call.
 */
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
    public void setChecked(boolean checked) {
        boolean rowChecked;
        String statusText;
        this.checked = checked;
        TextView abbrevView = (TextView) findViewById(R.id.alertAbbrev);
        // Before the row has an alertAbbrev child, only the flag is stored.
        if (abbrevView != null) {
            AlertTypeFilter filter = AlertTypeFilter.getInstance();
            String alertTypes = filter.getAlertTypes();
            CheckedTextView checkedTextView = (CheckedTextView) findViewById(R.id.alertDesc);
            // When the filter has no alert types, the views keep whatever they showed before.
            if (alertTypes != null) {
                String alertCode = abbrevView.getText().toString();
                // This is a substring test on the alert types string. "pending" means the filter
                // for the code still contains a change.
                boolean enabled = alertTypes.contains(alertCode);
                boolean pending = filter.containsFilter(alertCode);
                TextView detailView = (TextView) findViewById(R.id.alertDetail);
                String status = filter.getStatus(alertCode);
                // The detail view is set again below in both branches, so what finally shows is
                // statusText or the pending text.
                if (status != null) {
                    detailView.setText(status);
                    statusText = status;
                } else if (enabled) {
                    statusText = "Enabled";
                } else {
                    statusText = "Disabled";
                }
                int restricted = (!StoreManager.getInstance().isPushEnabled() || !WDTBaseApplication.getInstance().isMasRunning()) ? 1 : 0;
                boolean isImapConnectEnabled = MediaConfig.getInstance().isImapConnectEnabled();
                // If the code is not "qqq" or push is on, the row is checked only when push is on
                // and the code is enabled and not pending; otherwise the row is "Disabled" and
                // unchecked. For "qqq" with push off, restricted is always 1, so only
                // isImapConnectEnabled matters.
                if (!alertCode.equals("qqq") || StoreManager.getInstance().isPushEnabled()) {
                    if (StoreManager.getInstance().isPushEnabled()) {
                        rowChecked = enabled && !pending;
                    } else {
                        statusText = "Disabled";
                        rowChecked = false;
                    }
                } else if (restricted == 0 || !isImapConnectEnabled) {
                    statusText = "Disabled";
                    rowChecked = false;
                } else {
                    // For example, "qqq" with push off, isImapConnectEnabled true and the code
                    // present in the types gives a checked row with the "Enabled" text.
                    rowChecked = enabled;
                }
                checkedTextView.setChecked(rowChecked);
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.syncProgress);
                // The pending text replaces statusText even when that text is "Disabled".
                if (pending) {
                    // INVISIBLE keeps the row's layout space either way.
                    progressBar.setVisibility(VISIBLE);
                    detailView.setText(WDTBaseApplication.getInstance().getApplicationContext().getString(R.string.preferencePending));
                } else {
                    progressBar.setVisibility(INVISIBLE);
                    detailView.setText(statusText);
                }
            }
        }
    }

    @Override
    public void toggle() {
        // The flag flips, but the check mark still comes from AlertTypeFilter.
        setChecked(!this.checked);
    }
}
