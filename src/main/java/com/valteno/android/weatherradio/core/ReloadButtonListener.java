/*
 * Reload control for the web screen. It shows the progress bar, which CallbackWebViewClient hides
 * when the page finishes, then reloads the current page.
 */
package com.valteno.android.weatherradio.core;

import android.view.View;

final class ReloadButtonListener implements View.OnClickListener {
    final WDTBaseWebActivity webActivity;

    ReloadButtonListener(WDTBaseWebActivity wdtBaseWebActivity) {
        this.webActivity = wdtBaseWebActivity;
    }

    @Override
    public final void onClick(View view) {
        if (this.webActivity.progressBar != null) {
            this.webActivity.progressBar.setVisibility(View.VISIBLE);
        }
        this.webActivity.webView.reload();
    }
}
