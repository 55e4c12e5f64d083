/*
 * Drives the store singleton through a fresh install, a trial, redeemed partner codes, a billing
 * purchase and the device clock, and checks what each step unlocks. setUp turns on automatic alarm
 * delivery, then fetches the singleton and loads it, so each test starts from a loaded store.
 * Redemption is awaited by polling the location limit rather than assumed to be finished when
 * redeemCode returns. The time tests move the shadow system clock and idle the main looper so that
 * due alarms and posted work run. The last test clears the singleton by reflection and reloads it
 * on a separate thread.
 */
package com.valteno.android.common.store;

import static com.valteno.android.SidebarItems.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.valteno.android.AppTest;
import com.valteno.android.AppTestState;
import com.valteno.android.weatherradio.store.WDTStoreActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import standin.StoreEndpoints;

import unnamed.AppPreferences;

/** What the store unlocks, and when: bundles, trials, location limits, verification and expiry. */
public class StoreManagerTest extends AppTest {
	/**
	 * The Robolectric application, used here to read started services, sent broadcasts and shown
	 * notifications.
	 */
	private Application app;
	private StoreManager store;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The device's alarms go off when their time comes.
		ShadowAlarmManager.setAutoSchedule(true);
		// getInstance must come before load: every assertion reads the state load restores or
		// creates, including the startup trial.
		store = StoreManager.getInstance();
		store.load();
	}

	/** Redeems a partner code through the server stand-in and waits until the location limit changes. */
	private void redeem(String code) throws InterruptedException {
		// Captured before redeeming so the wait ends only once the limit has moved; the result of
		// waitFor is not checked, so a timeout surfaces only in the assertions that follow.
		int before = store.getMaxLocations();
		store.redeemCode(null, code);
		waitFor(() -> store.getMaxLocations() != before);
	}

	@Test
	public void bundlesTrialsAndBoughtLocationsDecideWhatIsUnlocked() throws Exception {
		// A fresh install runs the startup trial (push) and nothing else.
		assertTrue(store.isPushEnabled());
		assertTrue(store.isAlertsEnabled());
		assertFalse(store.isVoiceAudioEnabled());
		assertFalse(store.isMapOverlaysEnabled());
		assertTrue(store.isAdsEnabled());
		assertEquals(1, store.getMaxLocations());

		// A trial turns on its own feature and nothing else, and it does not count as part of a
		// bundle.
		store.addTrial(store.findTrial(".prod.mapoverlays"));
		assertTrue(store.isMapOverlaysEnabled());
		assertFalse(store.isVoiceAudioEnabled());
		assertFalse(store.isInBundle(".prod.mapoverlays"));

		// Issues a code with a far expiry that grants only the two-location product.
		StoreEndpoints.issueCode("SCHOOLS2", "2099-12-31", new String[] {".product.location.2"}, "");
		redeem("SCHOOLS2");
		assertEquals(2, store.getMaxLocations());
		// Buying locations removes ads and makes the premium pack incompatible.
		assertFalse(store.isAdsEnabled());
		assertTrue(store.isIncompatible(".prod.premiumpack"));

		// The premium pack raises the limit from 2 to 5 and covers voice audio and the
		// five-location product, but the essentials pack is neither included nor compatible.
		StoreEndpoints.issueCode("ALLIN", "2099-12-31", new String[] {".product.premiumpack"}, "");
		redeem("ALLIN");
		assertEquals(5, store.getMaxLocations());
		assertTrue(store.isVoiceAudioEnabled());
		assertTrue(store.isInBundle(".prod.voiceaudio"));
		assertTrue(store.isInBundle(".prod.location.5"));
		assertFalse(store.isInBundle(".prod.essentialspack"));
		assertTrue(store.isIncompatible(".prod.essentialspack"));
	}

	@Test
	public void purchaseReportedByBillingIsRefusedWithoutAValidSignature() {
		// Billing accepts the payment, so any refusal below must come from the store's own check.
		AppTestState.billing.acceptPayments();
		store.setCompletedHandler(app, null);
		// The store service is built from the next intent the application recorded as started, and
		// then created.
		Robolectric.buildService(WDTStoreService.class, shadowOf(app).getNextStartedService()).create();
		shadowOf(Looper.getMainLooper()).idle();

		store.requestPurchase2(app, ".prod.voiceaudio");
		shadowOf(Looper.getMainLooper()).idle();
		// At least one broadcast must be the billing purchase-state change; the loop ORs over
		// every sent intent, so its position does not matter.
		boolean reported = false;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			reported |= "com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(sent.getAction());
		}
		assertTrue(reported);
		// Even though the purchase was reported, voice audio stays off and no product list is
		// saved in preferences.
		assertFalse(store.isVoiceAudioEnabled());
		assertNull(AppPreferences.getStringPref("inAppProducts"));
	}

	@Test
	@Config(instrumentedPackages = "unnamed.TimeUtils")
	public void startupTrialEndsAfterItsPeriodWithANotificationWhileTheAppIsBehind() {
		// Seven days minus one minute is one minute before the trial's end, so push must still be
		// on.
		ShadowSystemClock.advanceBy(Duration.ofDays(7).minusMinutes(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(store.isPushEnabled());

		// Two more minutes brings the total to seven days plus one minute, past the end; idling
		// runs the expiry alarm.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(store.isPushEnabled());
		assertFalse(store.isAlertsEnabled());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// get(0) assumes the expiry posted at least one notification; its tap intent opens the
		// store screen.
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("Trial Expired", shown.tickerText);
		assertEquals(WDTStoreActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	@Config(instrumentedPackages = "unnamed.TimeUtils")
	public void trialStillEndsWhenAPushReloadsTheStoreOnItsWorkerThread() throws Exception {
		// The process was gone; a push message's worker thread loads the saved store state and ends.
		Field instance = StoreManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		HandlerThread push = new HandlerThread("push");
		push.start();
		new Handler(push.getLooper()).post(() -> StoreManager.getInstance().load());
		// quitSafely lets the already posted load run before the looper stops, and join waits for
		// the thread to end, so the load is complete before the assertion.
		push.quitSafely();
		push.join();
		assertTrue(StoreManager.getInstance().isPushEnabled());

		// Eight days is past the seven-day period of the test above; the expiry must fire on the
		// main looper even though the load ran on the worker thread.
		ShadowSystemClock.advanceBy(Duration.ofDays(8));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(StoreManager.getInstance().isPushEnabled());
	}
}
