/*
 * Runs the app's start path with the real application class. setUp turns off the GPS and network
 * providers. screenAfterSplash builds the splash and polls for the first activity it starts. Each
 * test seeds preferences first, which decides whether the trial notice, a saved location's
 * conditions or settings follows. A null result means nothing was started within about four
 * seconds; two tests expect that.
 */
package com.valteno.android.weatherradio.firstlaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;
import com.valteno.android.common.locationAndSearch.TargetPhoneLocationManager;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.weatherradio.alerts.AlertsDevice;
import com.valteno.android.weatherradio.alerts.WDTCurrentConditionsMapActivity;
import com.valteno.android.weatherradio.core.WDTWeatherRadioApp;
import com.valteno.android.weatherradio.settings.WDTSettingsActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppIntents;
import unnamed.AppPreferences;

/** The app's start: the real application class, then the splash and the screen it opens after its delay. */
public class WDTSplashActivityTest extends AppTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Both providers start off; the last test turns GPS back on for its own case.
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
	}

	/** Shows the splash and waits past its delay for the screen it opens. */
	static Intent screenAfterSplash() throws InterruptedException {
		// Static so WDTFirstLaunchProviderActivityTest can reuse it to check what a later start
		// opens.
		Robolectric.buildActivity(WDTSplashActivity.class).setup();
		// 40 rounds of 100 ms each; the looper is idled every round so the splash's delayed work
		// runs. The first started intent is returned, or null after about four seconds.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null) {
				return started;
			}
		}
		return null;
	}

	@Test
	public void freshInstallShowsTheTrialNoticeAfterTheSplash() throws Exception {
		// Confirms the test runs with the app's own Application subclass, so its startup code has
		// run.
		assertEquals(WDTWeatherRadioApp.class, app.getClass());
		Intent next = screenAfterSplash();
		assertNotNull(next);
		assertEquals(WDTTrialNotificationActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void laterStartOpensTheConditionsOfTheFirstSavedLocation() throws Exception {
		// An earlier run left the location in the prefs; this process's location manager is new.
		AppPreferences.putBoolPref(true, "firstLaunchDone");
		WDTLocation norman = new WDTLocation();
		norman.setLocationName("Norman, OK");
		norman.setLatitude(35.22f);
		norman.setLongitude(-97.44f);
		AppPreferences.addLocation(norman);
		AppPreferences.commitPrefs();
		// The static instance is cleared by reflection so getInstance builds a new manager, which
		// can only find Norman through the committed prefs.
		Field instance = TargetPhoneLocationManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);

		Intent next = screenAfterSplash();
		assertEquals(WDTCurrentConditionsMapActivity.class.getName(), next.getComponent().getClassName());
		// The location extra is read under the qualified key, as the conditions screen receives
		// it.
		WDTLocation shown = next.getParcelableExtra(AppIntents.qualify("location"));
		assertEquals("Norman, OK", shown.getLocationName());
	}

	@Test
	public void laterStartWithoutSavedLocationsOpensSettings() throws Exception {
		AppPreferences.putBoolPref(true, "firstLaunchDone");
		AppPreferences.commitPrefs();
		Intent next = screenAfterSplash();
		assertEquals(WDTSettingsActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void laterStartWithoutSavedLocationsUnderAConfigWithoutItemsStaysOnTheSplash() throws Exception {
		AppPreferences.putBoolPref(true, "firstLaunchDone");
		// The stored config's only content item has empty locationItems, and it is saved with the
		// current time as its last update.
		AppPreferences.putStringPref("{\"name\":\"WX001 Weather\",\"content\":[{\"name\":\"Weather\",\"locationItems\":\"{}\"}]}",
				"jsonconfig");
		AppPreferences.putLongPref(System.currentTimeMillis(), "mediaConfigLastUpdate");
		AppPreferences.commitPrefs();
		assertNull(screenAfterSplash());
	}

	@Test
	public void laterStartWhoseCurrentLocationAlertsFailedShowsTheNetworkErrorOverTheSplash() throws Exception {
		AppPreferences.putBoolPref(true, "firstLaunchDone");
		AppPreferences.commitPrefs();
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Points the HTTP proxy at port 1, so requests fail to connect and the ConnectException
		// message is expected.
		System.setProperty("http.proxyPort", "1");
		// With GPS on and the device moved to Norman, a current location exists for alerts to be
		// requested for.
		AlertsDevice.bringToFront();
		AlertsDevice.moveTo(35.22, -97.44);

		// Instead of starting a screen, the splash shows the error dialog over itself.
		assertNull(screenAfterSplash());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.ConnectException), shadowOf(dialog).getMessage().toString());
	}
}
