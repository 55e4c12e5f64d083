/*
 * Base for screens built around a WebView with optional toolbar controls. Subclasses pass in their
 * views with setWebView, setProgressBar and setControlViews, then call setupWebView. setupWebView
 * installs CallbackWebViewClient, enables JavaScript and zoom with a wide, overview-fit viewport,
 * and attaches listeners to whichever controls are non-null. The listeners and the web client read
 * these fields directly, so the fields must be set before setupWebView and loadPage.
 */
package com.valteno.android.weatherradio.core;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class WDTBaseWebActivity extends WDTBaseActivity {
    View backButton;
    View forwardButton;
    View headerView;
    /**
     * When false, CallbackWebViewClient cancels every link the user follows inside the page.
     */
    boolean navigationEnabled = true;
    ProgressBar progressBar;
    View reloadButton;
    View stopButton;
    View moreButton;
    WebView webView;

    /**
     * headerView must have been set through setControlViews first.
     */
    protected final void hideHeaderView() {
        this.headerView.setVisibility(View.GONE);
    }

    protected final void setControlViews(View view, View back, View forward, View stop, View reload, View more) {
        this.headerView = view;
        this.backButton = back;
        this.forwardButton = forward;
        this.stopButton = stop;
        this.reloadButton = reload;
        this.moreButton = more;
    }

    protected final void setWebView(WebView view) {
        this.webView = view;
    }

    protected final void setProgressBar(ProgressBar view) {
        this.progressBar = view;
    }

    protected final void loadPage(String url) {
        this.webView.loadUrl(url);
    }

    /**
     * webView must be set first. Control views passed in after this call get no listener.
     */
    protected final void setupWebView() {
        this.webView.setWebViewClient(new CallbackWebViewClient(this));
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (this.backButton != null) {
            this.backButton.setOnClickListener(new BackButtonListener(this));
        }
        if (this.forwardButton != null) {
            this.forwardButton.setOnClickListener(new ForwardButtonListener(this));
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(new StopButtonListener(this));
        }
        if (this.reloadButton != null) {
            this.reloadButton.setOnClickListener(new ReloadButtonListener(this));
        }
        if (this.moreButton != null) {
            this.moreButton.setOnClickListener(new MoreOptionsListener(this));
        }
    }
}
