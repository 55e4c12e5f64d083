/*
 * Shows a fixed acknowledgements page. It inflates the shared support web-page layout, sets the
 * sidebar title, and loads an HTML file bundled in the app's assets into the WebView, so the page
 * needs no network access.
 */
package com.valteno.android.weatherradio.support;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.weatherradio.core.WDTBaseActivity;

public class WDTSupportAcknowledgementsActivity extends WDTBaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_webpage);

        TextView tvContentTitle = (TextView) this.findViewById(R.id.sidebarContentTitle);
        tvContentTitle.setText("Acknowledgements");

        WebView wv = (WebView) findViewById(R.id.webView1);
        wv.loadUrl("file:///android_asset/common/html/wdt_acknowledgements.html");
    }

}
