/*
 * Forward control for the web screen. It shows the progress bar, which CallbackWebViewClient hides
 * when the page finishes, then asks the WebView to go forward.
 */
package com.valteno.android.weatherradio.core;

import android.view.View;

final class ForwardButtonListener implements View.OnClickListener {
    final WDTBaseWebActivity webActivity;

    ForwardButtonListener(WDTBaseWebActivity wdtBaseWebActivity) {
        this.webActivity = wdtBaseWebActivity;
    }

    @Override
    public final void onClick(View view) {
        if (this.webActivity.progressBar != null) {
            this.webActivity.progressBar.setVisibility(View.VISIBLE);
        }
        this.webActivity.webView.goForward();
    }
}
