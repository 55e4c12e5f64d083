/*
 * Stop control for the web screen, halting whatever page the WebView is loading.
 */
package com.valteno.android.weatherradio.core;

import android.view.View;

final class StopButtonListener implements View.OnClickListener {
    final WDTBaseWebActivity webActivity;

    StopButtonListener(WDTBaseWebActivity wdtBaseWebActivity) {
        this.webActivity = wdtBaseWebActivity;
    }

    @Override
    public final void onClick(View view) {
        this.webActivity.webView.stopLoading();
    }
}
