/*
 * Opens the configured help page in an in-app browser screen. onCreate inflates the help layout
 * and hands the WebView to the WDTBaseWebActivity base class, along with the toolbar's panel,
 * back, next, stop, refresh and share controls. It then hides the base header view and sets the
 * sidebar title. Finally it calls setupWebView and loads the helpUrl value from configuration, so
 * the web view is registered before it is set up and loaded.
 */
package com.valteno.android.weatherradio.support;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.weatherradio.core.WDTBaseWebActivity;

import unnamed.AppConfig;

public class WDTSupportHelpActivity extends WDTBaseWebActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // view
        setContentView(R.layout.activity_support_help);

        WebView wv = (WebView) findViewById(R.id.webView);
        setWebView(wv);

        setControlViews(findViewById(R.id.webToolbarPanel),
                        findViewById(R.id.toolbarBackButton),
                        findViewById(R.id.toolbarNextButton),
                        findViewById(R.id.toolbarStopButton),
                        findViewById(R.id.toolbarRefreshButton),
                        findViewById(R.id.toolbarShareButton));

        super.hideHeaderView();

        // -- set the title
        TextView tvContentTitle = (TextView) this.findViewById(R.id.sidebarContentTitle);
        tvContentTitle.setText("Help");

        // setup the web view
        setupWebView();

        // -- load the current page
        String helpUrl = AppConfig.getString("helpUrl");
        loadPage(helpUrl);
    }
}
