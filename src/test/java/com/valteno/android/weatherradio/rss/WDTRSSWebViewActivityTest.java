/*
 * Loads an article from the url and title extras, then drives the WebView client and the toolbar
 * through the shadow WebView. The steps must run in this order because each one relies on history
 * or state left by the one before. History entries are pushed by hand so that back and forward can
 * move between the article and the blog. The Share button's dialog is opened twice: once to copy
 * the link and once to send it to the browser.
 */
package com.valteno.android.weatherradio.rss;

import static com.valteno.android.SidebarItems.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** An article opened from a feed, with the web toolbar. */
public class WDTRSSWebViewActivityTest extends AppTest {
	private static final String ARTICLE = "http://www.station.example/blog/storms-tonight.html";
	private static final String BLOG = "http://www.station.example/blog/";

	@Test
	public void showsTheArticleAndItsToolbarWorks() throws Exception {
		Intent intent = new Intent().putExtra("url", ARTICLE).putExtra("title", "News");
		WDTRSSWebViewActivity screen = Robolectric.buildActivity(WDTRSSWebViewActivity.class, intent).setup().get();
		assertEquals("News", text(screen, R.id.sidebarContentTitle));
		WebView web = (WebView) screen.findViewById(R.id.wdtWebView);
		ShadowWebView page = shadowOf(web);
		assertEquals(ARTICLE, page.getLastLoadedUrl());
		View progress = screen.findViewById(R.id.navbar_progressbar);
		// The shadow WebView does not call its client by itself, so finishing the page here is
		// what hides the progress bar.
		page.getWebViewClient().onPageFinished(web, ARTICLE);
		assertEquals(View.INVISIBLE, progress.getVisibility());

		// The reader follows the page's link to the blog, then goes back and forward.
		page.pushEntryToHistory(ARTICLE);
		// False means the WebView loads the link itself instead of the screen taking it over.
		assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(web, BLOG));
		page.pushEntryToHistory(BLOG);
		screen.findViewById(R.id.toolbarBackButton).performClick();
		assertEquals(ARTICLE, web.getUrl());
		// Going back starts a new load, so the bar shows again until the next finish.
		assertEquals(View.VISIBLE, progress.getVisibility());
		screen.findViewById(R.id.toolbarNextButton).performClick();
		assertEquals(BLOG, web.getUrl());
		screen.findViewById(R.id.toolbarRefreshButton).performClick();
		assertEquals(1, page.getReloadInvocations());

		// More: copy the link, or open it in the browser.
		screen.findViewById(R.id.toolbarShareButton).performClick();
		AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(BLOG, shadowOf(more).getMessage().toString());
		more.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs anything the button queued, so the clipboard is read only after the copy has
		// landed.
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(BLOG, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		screen.findViewById(R.id.toolbarShareButton).performClick();
		// The negative button of a fresh dialog sends the current page, now the blog, to another
		// app.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(BLOG, browser.getDataString());
	}
}
