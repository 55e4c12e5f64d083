/*
 * Handles Copy Link in the dialog that MoreOptionsListener shows. It puts the web view's current
 * URL on the clipboard through the older android.text ClipboardManager, and does nothing when the
 * URL is null or empty.
 */
package com.valteno.android.weatherradio.core;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;

final class CopyLinkListener implements DialogInterface.OnClickListener {
    final MoreOptionsListener owner;

    CopyLinkListener(MoreOptionsListener moreOptionsListener) {
        this.owner = moreOptionsListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String currentUrl = this.owner.webActivity.webView.getUrl();
        if (currentUrl != null && !currentUrl.isEmpty()) {
            ((ClipboardManager) this.owner.webActivity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(currentUrl);
        }
    }
}
