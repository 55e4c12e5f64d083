/*
 * Handles the web screen's back control. When the WebView has history it shows the progress bar
 * and steps back; otherwise it falls through to the activity's normal Back handling.
 */
package com.valteno.android.weatherradio.core;

import android.view.View;

final class BackButtonListener implements View.OnClickListener {
    final WDTBaseWebActivity webActivity;

    BackButtonListener(WDTBaseWebActivity wdtBaseWebActivity) {
        this.webActivity = wdtBaseWebActivity;
    }

    @Override
    public final void onClick(View view) {
        if (this.webActivity.webView.canGoBack()) {
            if (this.webActivity.progressBar != null) {
                // onPageFinished hides the bar again.
                this.webActivity.progressBar.setVisibility(View.VISIBLE);
            }
            this.webActivity.webView.goBack();
            return;
        }
        this.webActivity.onBackPressed();
    }
}
