/*
 * Registers this layout's web view, toolbar buttons and progress bar with the base web activity,
 * then calls setupWebView and only afterwards loads the page, so the page load comes after all
 * views are in place. The page URL and the heading come from the "url" and "title" extras that the
 * feed list screens put on the Intent.
 */
package com.valteno.android.weatherradio.rss;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.extras.SafeJsonObject;
import com.valteno.android.weatherradio.core.WDTBaseWebActivity;

/*
 * Shows the page of a feed item in a web view.
 */

public class WDTRSSWebViewActivity extends WDTBaseWebActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rss_webview);

        setWebView((WebView) findViewById(R.id.wdtWebView));

        setControlViews(findViewById(R.id.webToolbarPanel), findViewById(R.id.toolbarBackButton),
                findViewById(R.id.toolbarNextButton), findViewById(R.id.toolbarStopButton),
                findViewById(R.id.toolbarRefreshButton), findViewById(R.id.toolbarShareButton));

        setProgressBar((ProgressBar) findViewById(R.id.navbar_progressbar));

        setupWebView();
	
		// These values come straight from the Intent's Bundle, which is where callers such as the
		// blog list put their "url" and "title" extras.
		final SafeJsonObject extras = getPlainExtras();

        final String url = extras.getString("url");
        if (url != null) {
            loadPage(url);
        }
		
		final String title = extras.getString("title");

        if (title != null) {
            TextView sidebarContentTitle = (TextView) findViewById(R.id.sidebarContentTitle);
            sidebarContentTitle.setText(title);
        }
	}

	/**
	 * Builds the config from the plain extras the callers put on the Intent ("url", "title").
	 */
	private SafeJsonObject getPlainExtras() {
		// An Intent without extras yields an empty object here, and then neither a page load nor a
		// heading follows in onCreate.
		final SafeJsonObject extras = new SafeJsonObject();
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				// Each value is copied as it is, under its own key, whatever its type.
				extras.put(key, bundle.get(key));
			}
		}
		return extras;
	}
}
