/*
 * Robolectric tests that reach the store as a user does and check its pages, buying, restoring and
 * the free trial. openStoreFromSidebar does the common start: it clicks the Store row in the
 * settings screen's sidebar, builds the store from the intent that click queued, and creates the
 * store service the store asked the system to start. Page views are read through shown, which
 * takes the fragment of the pager's current page from WDTStoreActivity.fragments, so each check
 * follows the page on screen. idle advances the main looper's clock by 100 ms rather than
 * sleeping.
 */
package com.valteno.android.weatherradio.store;

import static com.valteno.android.weatherradio.sidebar.WDTSidebarListViewTest.rows;
import static com.valteno.android.weatherradio.sidebar.WDTSidebarListViewTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.MarketPurchaseActivity;
import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.common.store.WDTStoreService;
import com.valteno.android.common.store.WDTTrialExpiryDialogActivity;
import com.valteno.android.weatherradio.alerts.AlertsDevice;
import com.valteno.android.weatherradio.alerts.WDTForecastDetailActivity;
import com.valteno.android.weatherradio.settings.WDTSettingsActivity;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import unnamed.AppIntents;

/** The store as a user meets it: opened from the sidebar, paged, buying, restoring and trials. */
public class WDTStoreActivityTest extends AppTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	private static void idle() {
		// Runs whatever falls due on the main looper within 100 ms of shadow time, with no real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
	}

	/** Opens a screen with the sidebar, taps the sidebar's Store row and lets the system start the store service it asks for. */
	private WDTStoreActivity openStoreFromSidebar() {
		Activity settings = Robolectric.buildActivity(WDTSettingsActivity.class).setup().get();
		for (View row : rows(settings)) {
			// Header rows have a null title, so the literal goes first in equals.
			if ("Store".equals(title(row))) {
				row.performClick();
			}
		}
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(WDTStoreActivity.class.getName(), intent.getComponent().getClassName());
		WDTStoreActivity store = Robolectric.buildActivity(WDTStoreActivity.class, intent).setup().get();
		Intent service;
		// Other services the store started are skipped. If the queue runs out first, service is
		// null and the loop ends in a NullPointerException.
		do {
			service = shadowOf(app).getNextStartedService();
		} while (!service.getComponent().getClassName().equals(WDTStoreService.class.getName()));
		Robolectric.buildService(WDTStoreService.class, service).create();
		idle();
		return store;
	}

	private static View shown(Activity store, int id) {
		ViewPager pager = (ViewPager) store.findViewById(R.id.pager);
		// WDTStoreActivity.fragments is indexed by page, so the pager's current item picks the
		// fragment on screen.
		return ((StorePageFragment) WDTStoreActivity.fragments[pager.getCurrentItem()]).getView().findViewById(id);
	}

	private static String text(Activity store, int id) {
		return ((TextView) shown(store, id)).getText().toString();
	}

	private static void tapDot(Activity store, int page) {
		((LinearLayout) store.findViewById(R.id.pagerBar)).getChildAt(page).performClick();
		idle();
	}

	/** Drags the pager from right to left as a finger would. */
	private static void swipeLeft(View pager) {
		// With a width of 1000, the finger goes down at 900 and moves 80 per step over ten steps
		// 10 ms apart. It lifts at 100 at 110 ms, and a second of looper time then lets the pager
		// settle.
		long t = SystemClock.uptimeMillis();
		float x = pager.getWidth() * 0.9f;
		float y = pager.getHeight() / 2;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * pager.getWidth() * 0.08f, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - pager.getWidth() * 0.8f, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	@Test
	public void sidebarOpensProductPagesPagedBySwipeAndByDots() {
		WDTStoreActivity store = openStoreFromSidebar();
		ViewPager pager = (ViewPager) store.findViewById(R.id.pager);
		assertEquals(8, pager.getAdapter().getCount());
		assertEquals(8, ((LinearLayout) store.findViewById(R.id.pagerBar)).getChildCount());
		assertEquals("Premium Pack", text(store, R.id.productTitle));
		assertTrue(text(store, R.id.productDescription).startsWith("Every feature"));
		assertEquals(View.VISIBLE, shown(store, R.id.productBuyButton).getVisibility());

		// Dot 4 lands on the Voice Forecasts page, and one swipe left then moves to page 5.
		tapDot(store, 4);
		assertEquals("Voice Forecasts", text(store, R.id.productTitle));
		swipeLeft(pager);
		assertEquals(5, pager.getCurrentItem());
		assertEquals("Map Overlays", text(store, R.id.productTitle));
		assertEquals("Add warnings, watches and clouds to the radar map.", text(store, R.id.productDescription));
	}

	@Test
	public void buyingMeetsBillingUnavailableAndRestoreFindsNothing() {
		WDTStoreActivity store = openStoreFromSidebar();
		tapDot(store, 4);
		shown(store, R.id.productBuyButton).performClick();
		idle();
		// Google Play's purchase page opens (no "Billing not instantiated" error) and nothing is bought.
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(MarketPurchaseActivity.class.getName(), page.getComponent().getClassName());
		// Leaving the purchase page unanswered buys nothing, so the buy button stays.
		assertFalse(StoreManager.getInstance().isVoiceAudioEnabled());
		assertEquals(View.VISIBLE, shown(store, R.id.productBuyButton).getVisibility());

		// The header's right button restores purchases; it opens no page and, with nothing owned,
		// leaves the installed label hidden.
		store.findViewById(R.id.sidebarContentRightButton).performClick();
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(StoreManager.getInstance().isVoiceAudioEnabled());
		assertEquals(View.INVISIBLE, shown(store, R.id.productInstalledTextView).getVisibility());
	}

	@Test
	public void lockedVoiceForecastPromptOpensTheStoreAtItsProduct() {
		WDTLocation norman = new WDTLocation();
		norman.setLocationName("Norman, OK");
		norman.setLatitude(35.22f);
		norman.setLongitude(-97.44f);
		// The forecast screen gets its location through the same extra that the sidebar's location
		// rows use.
		Intent forecast = new Intent(app, WDTForecastDetailActivity.class).putExtra(AppIntents.qualify("location"), norman);
		Activity detail = Robolectric.buildActivity(WDTForecastDetailActivity.class, forecast).setup().get();
		idle();
		// The play button sits inside the wdtPlayButton view; with voice forecasts locked, its
		// click starts the store.
		detail.findViewById(R.id.wdtPlayButton).findViewById(R.id.playButton).performClick();
		Intent prompt = shadowOf(app).getNextStartedActivity();
		assertEquals(WDTStoreActivity.class.getName(), prompt.getComponent().getClassName());
		WDTStoreActivity store = Robolectric.buildActivity(WDTStoreActivity.class, prompt).setup().get();
		idle();
		// The store opened by the prompt starts on the voice forecast product rather than the
		// first page.
		assertEquals("Voice Forecasts", text(store, R.id.productTitle));
		assertEquals(View.VISIBLE, shown(store, R.id.productBuyButton).getVisibility());
	}

	@Test
	@Config(instrumentedPackages = "unnamed.TimeUtils")
	public void trialButtonUnlocksUntilTheTrialPeriodEndsThenTheExpiryDialogShows() {
		// Alarms then fire on their own once the shadow clock passes their time.
		ShadowAlarmManager.setAutoSchedule(true);
		WDTStoreActivity store = openStoreFromSidebar();
		tapDot(store, 4);
		assertEquals("Start 7 day free trial", text(store, R.id.footerButton));
		shown(store, R.id.footerButton).performClick();
		idle();
		assertTrue(StoreManager.getInstance().isVoiceAudioEnabled());
		assertEquals(View.GONE, shown(store, R.id.footerButton).getVisibility());
		assertTrue(text(store, R.id.progressBarText).endsWith(" Days Remaining"));

		AlertsDevice.bringToFront();
		// A week passes with the app in front; then what fell due runs.
		ShadowSystemClock.advanceBy(Duration.ofHours(7 * 24 + 1));
		// Drains the main looper so what fell due during that week is handled before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(StoreManager.getInstance().isVoiceAudioEnabled());
		// The expiry dialog is its own activity, built here from the intent that was queued when
		// the trial ended.
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(WDTTrialExpiryDialogActivity.class.getName(), dialog.getComponent().getClassName());
		Activity expiry = Robolectric.buildActivity(WDTTrialExpiryDialogActivity.class, dialog).setup().get();
		assertEquals("Trial Expired", ((TextView) expiry.findViewById(R.id.title)).getText().toString());
		assertEquals("Your 7 day free trial has expired. Visit the store to keep these features.",
				((TextView) expiry.findViewById(R.id.message)).getText().toString());
		// The dialog's positive button sends the user to the store.
		expiry.findViewById(R.id.positiveButton).performClick();
		assertEquals(WDTStoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
