/*
 * Shows a web page in the blog layout, taking the address from the "url" extra and titling the
 * sidebar with the configured station name. onCreate hands the layout's web view, toolbar buttons
 * and progress bar to WDTBaseWebActivity, then calls setupWebView and loadPage, in that order.
 */
package com.valteno.android.weatherradio.blog;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.weatherradio.core.WDTBaseWebActivity;

import unnamed.MediaConfig;

public class WDTBlogActivity extends WDTBaseWebActivity {

    @Override
    public void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );

        // The layout has to be set before the findViewById calls below, which return null for
        // views not yet in the content.
        setContentView( R.layout.activity_blog );

        setWebView( (WebView)findViewById( R.id.webView ) );
        setControlViews( findViewById( R.id.webToolbarPanel ),
                findViewById(R.id.toolbarBackButton),
                findViewById(R.id.toolbarNextButton),
                findViewById(R.id.toolbarStopButton),
                findViewById(R.id.toolbarRefreshButton),
                findViewById(R.id.toolbarShareButton) );

        setProgressBar((ProgressBar) findViewById( R.id.navbar_progressbar ));

        String stationName = MediaConfig.getInstance().getStationName();
        ((TextView)this.findViewById(R.id.sidebarContentTitle)).setText(stationName);

        // Start the Blog
        setupWebView();
        loadPage( getExtras().getString("url") );
    }
}
