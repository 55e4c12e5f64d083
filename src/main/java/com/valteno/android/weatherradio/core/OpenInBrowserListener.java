/*
 * Handles Open in browser in the MoreOptionsListener dialog. It sends an ACTION_VIEW intent for
 * the web view's current URL, so the system picks an app to show it, and does nothing when the URL
 * is null or empty.
 */
package com.valteno.android.weatherradio.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenInBrowserListener implements DialogInterface.OnClickListener {
    final MoreOptionsListener owner;

    OpenInBrowserListener(MoreOptionsListener moreOptionsListener) {
        this.owner = moreOptionsListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String currentUrl = this.owner.webActivity.webView.getUrl();
        if (currentUrl != null && !currentUrl.isEmpty()) {
            this.owner.webActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl)));
        }
    }
}
