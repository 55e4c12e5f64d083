/*
 * Drives background tracking from switching it on to reporting fixes. Creating
 * WDTApplicationStateService stands for the app being in front and destroying it for going to the
 * back; after that, the tracking alarm must be scheduled. runStartedServices plays the system's
 * part: it runs the push registration service and hands back the poll's intent, while
 * trackingAlarm finds the alarm aimed at WDTAlarmManagerReceiver. Fixes fed to the shadow location
 * manager must reach the server's report list for the device, and switching tracking off sends a
 * zero location. The second test checks that the continuous tracker removes its own GPS listener.
 */
package com.valteno.android.weatherradio.settings;

import static com.valteno.android.SidebarItems.fix;
import static com.valteno.android.SidebarItems.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;
import com.valteno.android.common.application.WDTApplicationStateService;
import com.valteno.android.common.networking.DeviceRegistration;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.alerts.AlertsDevice;
import com.valteno.android.weatherradio.push.WDTGCMIntentService;
import com.valteno.android.weatherradio.service.location.WDTAlarmManagerReceiver;
import com.valteno.android.weatherradio.service.location.WDTLocationService;
import com.valteno.android.weatherradio.service.location.WDTLocationServiceOld;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.LocationsEndpoints;

import unnamed.AppPreferences;

/** Background tracking: each fix polled behind the app is reported to the media alert service. */
public class WDTBackgroundTrackingSettingsActivityTest extends AppTest {
	private Application app;
	private LocationManager locationManager;
	private AlarmManager alarmManager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers are on: the poll is awaited on the network provider and the tracker adds
		// a GPS listener.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	/** Runs the services the app started, as the system would; returns the location poll's intent if one was started. */
	private Intent runStartedServices() {
		// Idle first so services started from queued work are in the list before it is drained.
		shadowOf(Looper.getMainLooper()).idle();
		Intent poll = null;
		// Drains every started service in order; the poll's intent is kept rather than run, so the
		// test can build that service and watch it stop.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			String name = started.getComponent().getClassName();
			if (name.equals(WDTGCMIntentService.class.getName())) {
				Robolectric.buildService(WDTGCMIntentService.class, started).create().startCommand(0, 1);
			} else if (name.equals(WDTLocationService.class.getName())) {
				poll = started;
			}
		}
		return poll;
	}

	private ShadowAlarmManager.ScheduledAlarm trackingAlarm() {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			// Alarms are matched by the component of the intent their PendingIntent wraps, so
			// other alarms the app sets are skipped.
			if (WDTAlarmManagerReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
				return alarm;
			}
		}
		return null;
	}

	@Test
	public void trackingOnPollsAndReportsInTheBackgroundAndOffSchedulesNoAlarm() throws Exception {
		ServiceController<WDTApplicationStateService> foreground = Robolectric.buildService(WDTApplicationStateService.class).create();
		WDTBackgroundTrackingSettingsActivity screen = Robolectric.buildActivity(WDTBackgroundTrackingSettingsActivity.class).setup().get();
		// Push is turned on after the screen opens, not during setup, so it is polled.
		assertTrue(waitFor(() -> StoreManager.getInstance().isPushEnabled()));
		runStartedServices();
		// The registration id appears only once the push service above has run.
		assertTrue(waitFor(() -> AppPreferences.getStringPref("gcmRegId") != null));
		// The server's answer to the token starts tracking in the front; coming after the app went to the back, it would cancel the alarm.
		assertTrue(waitFor(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty()));
		// On by default once push is enabled; switched off and on again.
		CheckBox box = screen.findViewById(R.id.checkBoxBackgroundTracking);
		assertTrue(box.isChecked());
		box.performClick();
		TextView text = screen.findViewById(R.id.seekBarTextDesc);
		assertTrue(text.getText().toString().startsWith("Background tracking is off."));
		box.performClick();
		// The 30 minutes in the text match the alarm interval checked below: 30 * 60000 =
		// 1,800,000 ms.
		assertEquals("Background tracking will request an updated location every 30 mins.", text.getText().toString());

		foreground.destroy();
		ShadowAlarmManager.ScheduledAlarm alarm = trackingAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(30 * 60000, alarm.getIntervalMs());
		// Firing the operation by hand stands for the system's wakeup, and the service it starts
		// is picked up next.
		alarm.operation.send();
		Intent poll = runStartedServices();

		final String device = DeviceRegistration.getEncodedDeviceId();
		ServiceController<WDTLocationService> service = Robolectric.buildService(WDTLocationService.class, poll).create().startCommand(0, 1);
		assertTrue(waitFor(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty()));
		shadowOf(locationManager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 36.154, -95.993));
		shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 36.1541, -95.9929));
		// Both fixes round to the same three decimals, reported longitude first: -95.993,36.154.
		assertTrue(waitFor(() -> LocationsEndpoints.reports(device).contains("-95.993,36.154")));
		// The poll stops itself once it has reported.
		assertTrue(waitFor(() -> shadowOf(service.get()).isStoppedBySelf()));
		// The continuous tracker, once started, hands its fixes on the same way.
		Robolectric.buildService(WDTLocationServiceOld.class).create().startCommand(0, 1);
		shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 35.4676, -97.5164));
		// 35.4676 rounds to 35.468 and -97.5164 to -97.516.
		assertTrue(waitFor(() -> LocationsEndpoints.reports(device).contains("-97.516,35.468")));

		AlertsDevice.bringToFront();
		// Back in front, the alarm must be gone.
		assertNull(trackingAlarm());
		box.performClick();
		// Off clears the location the server has for the phone.
		assertTrue(waitFor(() -> LocationsEndpoints.reports(device).get(LocationsEndpoints.reports(device).size() - 1).equals("0.000,0.000")));
		// Going to the back again with tracking off must schedule no alarm.
		Robolectric.buildService(WDTApplicationStateService.class).create().destroy();
		assertNull(trackingAlarm());
	}

	@Test
	public void theContinuousTrackerStopsListeningWhenItStops() {
		// Counts are taken first so that listeners left by other code do not affect the
		// comparison.
		int gps = shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
		int network = shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size();
		ServiceController<WDTLocationServiceOld> tracker = Robolectric.buildService(WDTLocationServiceOld.class).create().startCommand(0, 1);
		assertEquals(gps + 1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		tracker.destroy();
		// Destroying the tracker removes its one GPS listener and leaves the network listeners
		// untouched.
		assertEquals(gps, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		assertEquals(network, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
	}
}
