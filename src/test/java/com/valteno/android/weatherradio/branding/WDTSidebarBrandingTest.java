/*
 * Checks which image the sidebar's branding shows. The server's image is 540x88, the asset's is
 * 270x44, and an image fetched once is still shown after http.proxyPort is set to 1.
 */
package com.valteno.android.weatherradio.branding;

import static com.valteno.android.weatherradio.sidebar.WDTSidebarListViewTest.idle;
import static com.valteno.android.weatherradio.sidebar.WDTSidebarListViewTest.openItem;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;

import org.junit.Test;

/** The station's branding image at the top of the sidebar. */
public class WDTSidebarBrandingTest extends AppTest {
	/** The size of the image the sidebar's branding shows, once its loads have run. */
	private String brandingShown() throws Exception {
		Activity screen = openItem("Settings").get();
		// The wait gives the branding's background loads time to replace the first image.
		idle(1000);
		ViewGroup sidebar = (ViewGroup) screen.findViewById(R.id.sidebar);
		// The branding view is the sidebar's first child.
		WDTSidebarBranding branding = (WDTSidebarBranding) sidebar.getChildAt(0);
		BitmapDrawable image = (BitmapDrawable) branding.getDrawable();
		return image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight();
	}

	@Test
	public void theStationsImageShowsAndIsKeptForWhenTheServerIsStopped() throws Exception {
		assertEquals("540x88", brandingShown());
		// The same 540x88 size on a second screen means the image from the first load is reused,
		// not replaced by the asset.
		System.setProperty("http.proxyPort", "1");
		assertEquals("540x88", brandingShown());
	}

	@Test
	public void withTheServerStoppedTheAssetImageShows() throws Exception {
		System.setProperty("http.proxyPort", "1");
		assertEquals("270x44", brandingShown());
	}
}
