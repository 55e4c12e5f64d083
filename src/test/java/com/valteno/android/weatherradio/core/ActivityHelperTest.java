/*
 * Checks what each screen does around its content: ad slots and the removeads purchase, the events
 * sent to the three analytics trackers, the licence dialog and the sidebar-open flag from the
 * launch. The trackers keep what they received in static or singleton lists, which setUp clears
 * before each test, and screens are opened through the sidebar's openItem.
 */
package com.valteno.android.weatherradio.core;

import static com.valteno.android.weatherradio.sidebar.WDTSidebarListViewTest.openItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.go.abclocal.kgo.android.weather.R;
import com.omniture.AppMeasurement;
import com.valteno.android.AppTest;
import com.valteno.android.ShadowServiceBinding;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.map.WDTMapActivity;
import com.valteno.android.weatherradio.sidebar.WDTSidebarButton;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppConfig;
import unnamed.AppIntents;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/** What every screen does around its content: ads, analytics and the licence check. */
@Config(shadows = ShadowServiceBinding.class)
public class ActivityHelperTest extends AppTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// These lists outlive a test, so without clearing them the exact-list assertions would see
		// earlier calls.
		FlurryAgent.sent.clear();
		GoogleAnalyticsTracker.getInstance().sent.clear();
		AppMeasurement.sent.clear();
	}

	/**
	 * Each child of the ad slot is one ad, and its first child is its label. A slot with no ads
	 * gives an empty list.
	 */
	private static List<String> adTexts(Activity screen) {
		ViewGroup slot = (ViewGroup) screen.findViewById(R.id.adViewLayout);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < slot.getChildCount(); i++) {
			ViewGroup ad = (ViewGroup) slot.getChildAt(i);
			texts.add(((TextView) ad.getChildAt(0)).getText().toString());
		}
		return texts;
	}

	@Test
	public void aScreenWithAnAdSlotShowsAnAdUntilRemoveadsIsOwned() throws Exception {
		Activity screen = openItem("Settings").get();
		assertEquals("[Advertisement: 320x50]", adTexts(screen).toString());
		assertTrue(screen.findViewById(R.id.adViewLayout).isShown());

		// enableProduct is not public, so it is called by reflection. Screens opened after this
		// call show no ad.
		Method enable = StoreManager.class.getDeclaredMethod("enableProduct", String.class);
		enable.setAccessible(true);
		enable.invoke(StoreManager.getInstance(), ".prod.removeads");
		assertEquals("[]", adTexts(openItem("Settings").get()).toString());
	}

	@Test
	public void eachScreensAnalyticsEventsReachTheTrackers() throws Exception {
		ActivityController<? extends Activity> screen = openItem("Settings");
		assertEquals("[onStartSession wx001-flurry-standin, onPageView]", FlurryAgent.sent.toString());
		assertEquals("[setDebug false, setCustomVar 1 station=WX001, startNewSession wx001-gan-standin 120,"
				+ " trackPageView Settings]", GoogleAnalyticsTracker.getInstance().sent.toString());
		assertEquals("[track wx001-omniture-standin@metrics.station.example Settings]", AppMeasurement.sent.toString());

		screen.pause().stop();
		Activity map = openItem("Radar Map").get();
		// The first screen sent two Flurry events, so index 2 is the session end that pausing and
		// stopping it caused.
		assertEquals("onEndSession", FlurryAgent.sent.get(2));
		assertTrue(GoogleAnalyticsTracker.getInstance().sent.toString().endsWith("trackPageView Radar Map]"));
		assertTrue(AppMeasurement.sent.toString().endsWith("Radar Map]"));

		// A long press on the station's branding in the sidebar, with the station's config from the server.
		View branding = ((ViewGroup) map.findViewById(R.id.sidebar)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		branding.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 10, 0));
		// Holding the touch down for a second of looper time lets the long-press timeout fire
		// before ACTION_UP. The link is started from the application, so it is read from the
		// application's shadow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		branding.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 20, 10, 0));
		assertEquals("http://www.station.example/", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(FlurryAgent.sent.get(FlurryAgent.sent.size() - 1).startsWith("logEvent Branding - brandingTapped"));
		assertTrue(GoogleAnalyticsTracker.getInstance().sent.toString().endsWith("trackEvent Branding brandingTapped WX001 1]"));
		assertTrue(AppMeasurement.sent.toString().endsWith("o Branding - brandingTapped - WX001]"));
	}

	@Test
	public void aGanConfigWithoutCustomVariablesStillTracks() throws Exception {
		((HashMap<?, ?>) AppConfig.getMap("analytics").get("gan")).remove("customVariables");
		openItem("Settings");
		assertEquals("[setDebug false, startNewSession wx001-gan-standin 120, trackPageView Settings]",
				GoogleAnalyticsTracker.getInstance().sent.toString());
	}

	@Test
	public void eachScreenRunsTheLicenceCheckAndShowsItsRefusal() throws Exception {
		for (String item : new String[] { "Settings", "Radar Map" }) {
			// Clearing the dialog list for each item keeps the first screen's dialog from counting
			// for the second.
			ShadowDialog.reset();
			openItem(item);
			List<String> shown = new ArrayList<String>();
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing()) {
					shown.add(shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
				}
			}
			assertTrue(shown.toString(), shown.contains(app.getString(R.string.licenseTitle) + ": "
					+ app.getString(R.string.licenseNotLicensed)));
		}
	}

	@Test
	public void aLaunchThatAsksForTheSidebarOpensItOnTheFirstScreenThatHasOne() throws Exception {
		// A modal map screen leaves the flag set, so the first sidebar screen opened afterwards
		// must open its slide button.
		WDTWeatherRadioApp.getApp().setSidebarOpen(true);
		Intent modal = new Intent().putExtra(AppIntents.qualify("config"), "{\"isModal\":true}");
		Robolectric.buildActivity(WDTMapActivity.class, modal).setup();
		assertTrue(WDTWeatherRadioApp.getApp().isSidebarOpen());
		Activity settings = openItem("Settings").get();
		assertTrue(((WDTSidebarButton) settings.findViewById(R.id.slideButton)).isOpen());
	}
}
