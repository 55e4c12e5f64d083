package com.valteno.android.weatherradio.webviews;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.weatherradio.core.WDTBaseWebActivity;

/**
 * Shows the page of the "URL" extra under the "NAME" extra as title; "TOOLBAR" "0" hides the
 * browser toolbar. Started for a result by the Twitter login: the web view client finishes it with
 * RESULT_OK and the OAuth verifier once the callback host loads.
 */
public class WDTSecondLevelWebViewActivity extends WDTBaseWebActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_rss_webview);

		// The web view, controls and progress bar are set before setupWebView and loadPage run.
		setWebView((WebView) findViewById(R.id.wdtWebView));

		setControlViews(findViewById(R.id.webToolbarPanel), findViewById(R.id.toolbarBackButton),
				findViewById(R.id.toolbarNextButton), findViewById(R.id.toolbarStopButton),
				findViewById(R.id.toolbarRefreshButton), findViewById(R.id.toolbarShareButton));

		setProgressBar((ProgressBar) findViewById(R.id.navbar_progressbar));

		// The intent must carry extras; without them this fails before anything loads.
		final Bundle extras = getIntent().getExtras();

		// Any other value, or no TOOLBAR extra, keeps the toolbar shown.
		if ("0".equals(extras.getString("TOOLBAR"))) {
			hideHeaderView();
		}

		((TextView) findViewById(R.id.sidebarContentTitle)).setText(extras.getString("NAME"));

		setupWebView();

		loadPage(extras.getString("URL"));
	}
}
