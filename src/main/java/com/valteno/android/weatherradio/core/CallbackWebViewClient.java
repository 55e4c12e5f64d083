/*
 * Web client installed by WDTBaseWebActivity.setupWebView. It shows the progress bar while a
 * clicked link loads and hides it when the page finishes. When a clicked URL's host equals the
 * twitterCallbackUrlHost string resource, it returns the URL's oauth_token and oauth_verifier to
 * the caller as an OK result and closes the activity.
 */
package com.valteno.android.weatherradio.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.ResourceUtils;

final class CallbackWebViewClient extends WebViewClient {
    final WDTBaseWebActivity webActivity;

    public CallbackWebViewClient(WDTBaseWebActivity wdtBaseWebActivity) {
        this.webActivity = wdtBaseWebActivity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (this.webActivity.progressBar != null) {
            // INVISIBLE keeps the bar's layout space.
            this.webActivity.progressBar.setVisibility(View.INVISIBLE);
        }
        super.onPageFinished(view, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (this.webActivity.progressBar != null) {
            this.webActivity.progressBar.setVisibility(View.VISIBLE);
        }
        Uri uri = Uri.parse(url);
        String host = ResourceUtils.getStringByName("twitterCallbackUrlHost");
        // An OAuth callback hands the token and verifier back to the caller
        if (host != null && host.equals(uri.getHost())) {
            String oAuthToken = uri.getQueryParameter("oauth_token");
            String oAuthVerifier = uri.getQueryParameter("oauth_verifier");
            Intent i = new Intent();
            i.putExtra("oauth_token", oAuthToken);
            i.putExtra("oauth_verifier", oAuthVerifier);
            // The token or verifier may be null if absent.
            this.webActivity.setResult(Activity.RESULT_OK, i);
            this.webActivity.finish();
        }
        // Returning true cancels the WebView's own load, so while navigationEnabled is false
        // clicked links go nowhere. While it is true, the WebView loads the link itself.
        return !this.webActivity.navigationEnabled;
    }
}
