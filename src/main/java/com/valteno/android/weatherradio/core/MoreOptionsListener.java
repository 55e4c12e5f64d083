/*
 * Opens a dialog that shows the web view's current URL with two choices: Copy Link, handled by
 * CopyLinkListener, and Open in browser, handled by OpenInBrowserListener. Both handlers reach the
 * web view through this listener's webActivity.
 */
package com.valteno.android.weatherradio.core;

import android.app.AlertDialog;
import android.view.View;

final class MoreOptionsListener implements View.OnClickListener {
    final WDTBaseWebActivity webActivity;

    MoreOptionsListener(WDTBaseWebActivity wdtBaseWebActivity) {
        this.webActivity = wdtBaseWebActivity;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.webActivity);
        dialog.setMessage(this.webActivity.webView.getUrl());
        dialog.setPositiveButton("Copy Link", new CopyLinkListener(this));
        dialog.setNegativeButton("Open in browser", new OpenInBrowserListener(this));
        dialog.show();
    }
}
