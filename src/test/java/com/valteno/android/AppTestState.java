package com.valteno.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import java.lang.reflect.Field;
import java.util.Collection;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The device the app runs on in tests and in the start command: prepare() starts the server
 * stand-in and gives the device Google's services framework, which push registration needs.
 * Robolectric makes a new application for each test but keeps the app's static state, so each
 * test class calls reset() after each test: the app's singletons and its shared preference store
 * start anew with the next test's application.
 */
public final class AppTestState {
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
		{"unnamed.ImageCache", "cachedKeys"},
		{"com.valteno.android.weatherradio.push.WDTGCMIntentService", "notificationCount", "pushDialogShown"},
		{"com.valteno.android.weatherradio.audio.WDTAlertPlaybackService", "serviceStarted", "dataSource", "playerState"},
	};

	private AppTestState() {
	}

	public static void prepare() {
		StandInServer.start();
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gsf);
	}

	public static void reset() throws Exception {
		for (String[] entry : STATICS) {
			Class<?> type = Class.forName(entry[0]);
			for (int i = 1; i < entry.length; i++) {
				Field field = type.getDeclaredField(entry[i]);
				field.setAccessible(true);
				Object value = field.get(null);
				if (value instanceof Collection) {
					((Collection<?>) value).clear();
				} else if (value instanceof java.util.Map) {
					((java.util.Map<?, ?>) value).clear();
				} else if (field.getType().isPrimitive()) {
					field.set(null, field.getType() == boolean.class ? (Object) false : (Object) 0);
				} else {
					field.set(null, null);
				}
			}
		}
	}
}
