package com.valteno.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.StoreEndpoints;

/**
 * The device the app runs on in tests and in the start command: prepare() starts the server
 * stand-in and gives the device Google's services framework, which push registration needs, and
 * Google Play's billing service, which the store binds.
 * Robolectric makes a new application for each test but keeps the app's static state, so each
 * test calls reset() after it (AppTest does): the app's singletons and its shared preference store
 * start anew with the next test's application. The app's background work (WebRequest's
 * AsyncTasks, its other threads) really runs on other threads and posts its results to the main
 * looper, which Robolectric keeps from test to test: reset() first waits for what is running to
 * end, so that no result of one test reaches the next one's app.
 */
public final class AppTestState {
	/**
	 * Each row is a class name, then its static fields. A new singleton or static cache must be
	 * listed here, or its state carries into the next test. A misspelt name makes reset throw.
	 */
	private static final String[][] STATICS = {
		{"unnamed.AppPreferences", "prefs", "editor"},
		{"android.support.v4.content.LocalBroadcastManager", "mInstance"},
		{"com.valteno.android.common.application.WDTApplicationStateService", "listeners"},
		{"com.valteno.android.common.networking.DeviceRegistration", "instance"},
		{"com.valteno.android.common.locationAndSearch.TargetPhoneLocationManager", "instance"},
		{"com.valteno.android.common.locationAndSearch.LocationTracker", "instance"},
		{"com.valteno.android.common.store.StoreManager", "instance", "initialized"},
		{"com.valteno.android.common.store.WDTStoreService", "instance"},
		{"com.valteno.android.common.licensing.LicenseChecker", "checker"},
		{"com.valteno.android.weatherradio.alerts.AlertTypeFilter", "instance"},
		{"com.valteno.android.weatherradio.store.WDTStoreActivity", "skus", "fragments", "restoreButton"},
		{"unnamed.AlertsManager", "instance"},
		{"unnamed.ForecastManager", "instance"},
		{"unnamed.MediaConfig", "instance"},
		{"unnamed.AdController", "instance"},
		{"unnamed.AnalyticsManager", "instance"},
		{"unnamed.TwitterManager", "instance"},
		{"unnamed.FacebookManager", "instance", "listener"},
		{"unnamed.SchoolClosingsManager", "instance"},
		{"unnamed.AtomFeedLoader", "instance"},
		{"unnamed.TilePrefetcher", "instance"},
		{"unnamed.NetworkErrors", "currentDialog"},
		{"unnamed.ImageCache", "cachedKeys", "cleanupTimer"},
		{"com.valteno.android.weatherradio.push.WDTGCMIntentService", "notificationCount", "pushDialogShown"},
		{"com.valteno.android.weatherradio.audio.WDTAlertPlaybackService", "serviceStarted", "dataSource", "playerState"},
	};

	/** Longest wait for the app's background work, on a loaded machine. */
	private static final long BACKGROUND_WAIT_MS = 30000;

	/** Google Play's in-app billing service on the device: billing unavailable (the stand-in). */
	public static MarketBillingService billing;

	private AppTestState() {
	}

	public static void prepare() {
		StandInServer.start();
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gsf);
		billing = Robolectric.setupService(MarketBillingService.class);
		Intent bind = new Intent(MarketBillingService.BIND).setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", MarketBillingService.class.getName()), billing.onBind(bind));
	}

	/**
	 * Runs the main looper until the app's background work and what it posts are done: quiet on
	 * three checks in a row, as a chained request takes a moment to reach its thread.
	 */
	public static void settle() throws InterruptedException {
		// On timeout it returns without error, even if work is still running.
		long end = System.currentTimeMillis() + BACKGROUND_WAIT_MS;
		// quiet counts busy-free checks in a row, 50 ms apart; one busy check resets it. For
		// example, busy, quiet, quiet, busy, quiet, quiet, quiet returns after the seventh check.
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; Thread.sleep(50)) {
			// Running posted work can start new background work, so the busy check comes after
			// idle.
			shadowOf(Looper.getMainLooper()).idle();
			quiet = appThreadBusy() ? 0 : quiet + 1;
		}
	}

	/** Waits until no other thread runs the app's code or an AsyncTask. */
	private static void awaitBackgroundWork() throws InterruptedException {
		long end = System.currentTimeMillis() + BACKGROUND_WAIT_MS;
		// Gives up silently after 30 s.
		while (appThreadBusy() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	private static boolean appThreadBusy() {
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			// The calling thread is skipped because its own stack always holds com.valteno. frames
			// and would always count as busy.
			if (entry.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : entry.getValue()) {
				String name = frame.getClassName();
				// A thread counts as busy only while such a frame is on its stack at this moment.
				if (name.startsWith("com.valteno.") || name.startsWith("unnamed.") || name.startsWith("android.os.AsyncTask")
						|| name.startsWith("twitter4j.")) {
					return true;
				}
			}
		}
		return false;
	}

	public static void reset() throws Exception {
		// The wait comes first, so no running thread writes a static after it has been reset.
		awaitBackgroundWork();
		StoreEndpoints.reset();
		for (String[] entry : STATICS) {
			Class<?> type = Class.forName(entry[0]);
			for (int i = 1; i < entry.length; i++) {
				Field field = type.getDeclaredField(entry[i]);
				field.setAccessible(true);
				// null works as the target only for static fields.
				Object value = field.get(null);
				// Collections and maps are emptied in place rather than nulled, which also works
				// for final fields that Field.set cannot change.
				if (value instanceof Collection) {
					((Collection<?>) value).clear();
				} else if (value instanceof Map) {
					((Map<?, ?>) value).clear();
				} else if (field.getType().isPrimitive()) {
					field.set(null, field.getType() == boolean.class ? (Object) false : (Object) 0);
				} else {
					field.set(null, null);
				}
			}
		}
	}
}
