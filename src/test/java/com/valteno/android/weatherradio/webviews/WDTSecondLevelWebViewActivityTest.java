/*
 * Checks the second-level web view screen as an OAuth sign-in page. It takes the page URL, its
 * title and a toolbar flag from intent extras and loads the URL. When its WebViewClient is handed
 * the callback URL, it finishes with RESULT_OK and copies oauth_token and oauth_verifier from that
 * URL's query into the result intent.
 */
package com.valteno.android.weatherradio.webviews;

import static com.valteno.android.SidebarItems.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The sign-in page Twitter's login opens for a result. */
public class WDTSecondLevelWebViewActivityTest extends AppTest {
	@Test
	public void showsThePageWithoutToolbarAndReturnsTheVerifierFromTheCallback() throws Exception {
		String authorize = "https://api.twitter.com/oauth/authorize?oauth_token=rt1";
		// TOOLBAR "0" is the value that hides the web toolbar panel.
		Intent intent = new Intent().putExtra("URL", authorize).putExtra("NAME", "Twitter Authentication").putExtra("TOOLBAR", "0");
		Activity screen = Robolectric.buildActivity(WDTSecondLevelWebViewActivity.class, intent).setup().get();
		assertEquals("Twitter Authentication", text(screen, R.id.sidebarContentTitle));
		assertEquals(View.GONE, screen.findViewById(R.id.webToolbarPanel).getVisibility());
		WebView web = (WebView) screen.findViewById(R.id.wdtWebView);
		assertEquals(authorize, shadowOf(web).getLastLoadedUrl());

		// Pages on the way are followed; the callback host ends the page with the verifier.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://api.twitter.com/login"));
		assertFalse(screen.isFinishing());
		// The return value is not checked here; what counts is that the activity finishes and sets
		// its result.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "callback://twitterlogin?oauth_token=rt1&oauth_verifier=v42");
		assertTrue(screen.isFinishing());
		ShadowActivity shadow = shadowOf(screen);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// Each query parameter comes back as an extra of the same name: oauth_verifier=v42 gives
		// "v42" and oauth_token=rt1 gives "rt1".
		assertEquals("v42", shadow.getResultIntent().getStringExtra("oauth_verifier"));
		assertEquals("rt1", shadow.getResultIntent().getStringExtra("oauth_token"));
	}
}
