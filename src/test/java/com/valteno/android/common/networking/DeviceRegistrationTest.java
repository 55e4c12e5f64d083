package com.valteno.android.common.networking;

import static com.valteno.android.SidebarItems.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valteno.android.AppTest;
import com.valteno.android.AppTestState;
import com.valteno.android.common.application.WDTApplicationStateService;
import com.valteno.android.common.application.WDTBaseApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.FirstLaunchEndpoints;
import standin.StandInServer;
import unnamed.AppPreferences;
import unnamed.Base64Utils;

/** Registration of the device with the media alert service when the service resumes in a new process. */
public class DeviceRegistrationTest extends AppTest {
	/** The prefs of an earlier run that started the service for station WX003 at zip 74103. */
	private static void serviceStartedEarlier() {
		AppPreferences.putBoolPref(true, "masRunning");
		AppPreferences.putStringPref("WX003", "MEDIA_STATION_ID");
		AppPreferences.putStringPref("74103", "WDT_MAS_ZIPCODE");
		AppPreferences.commitPrefs();
	}

	@Test
	public void resumedServiceRegistersTheProductForTheDefaultTenThousandDays() throws Exception {
		serviceStartedEarlier();

		// As the sidebar and a push message do when the process starts anew.
		WDTBaseApplication.getInstance().resumeMasIfRunning();
		String deviceId = AppPreferences.getStringPref("WDT_APP_UDID");
		waitFor(() -> AppPreferences.getBoolPref("masServiceSuccess"));
		Map<String, String> device = FirstLaunchEndpoints.registeredDevice(deviceId);
		assertEquals("P1003", device.get("partner"));
		assertEquals("y", device.get("active"));
		// 10000L keeps the product in long arithmetic: 10000 days is 864,000,000,000 ms, far past
		// the int range.
		Date end = new Date(System.currentTimeMillis() + 10000L * 24 * 60 * 60 * 1000);
		assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(end), device.get("product:com.valteno.mwr"));
	}

	@Test
	public void aFailedPartnerLookupRegistersTheProductUnderTheFallbackPartnerOnceTheServerIsBack() throws Exception {
		serviceStartedEarlier();
		// The first pass runs with http.proxyPort set to 1; settle waits until that attempt ends
		// before the server is started again.
		System.setProperty("http.proxyPort", "1");
		WDTBaseApplication.getInstance().resumeMasIfRunning();
		AppTestState.settle();

		StandInServer.start();
		// Creating the state service brings the app to the foreground, which is when the lookup is
		// retried.
		Robolectric.buildService(WDTApplicationStateService.class).create();
		assertTrue(waitFor(() -> AppPreferences.getBoolPref("masServiceSuccess")));
		Map<String, String> device = FirstLaunchEndpoints.registeredDevice(AppPreferences.getStringPref("WDT_APP_UDID"));
		// The fallback partner is built from the saved station WX003 and zip 74103.
		assertEquals("unknownPartner-WX003-74103", device.get("partner"));
		assertEquals("y", device.get("active"));
	}

	@Test
	public void aFailedProductRegistrationIsSentAgainUnderTheSavedPartnerInANewProcess() throws Exception {
		serviceStartedEarlier();
		AppPreferences.putBoolPref(true, "WDT_MAS_REGISTERED");
		AppPreferences.putStringPref("P1003", "WDT_MAS_PARTNERID");
		// 30 days is 2,592,000,000 ms, above the int maximum of 2,147,483,647, hence 30L.
		long end = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000;
		// The saved product record is Base64 of JSON with the end date in epoch ms and registered
		// false, as a failed product registration leaves it.
		AppPreferences.putStringPref(Base64Utils.encodeBase64("{\"com.valteno.mwr\":{\"date\":" + end + ",\"registered\":false}}"), "masRegistration");
		AppPreferences.commitPrefs();

		WDTBaseApplication.getInstance().resumeMasIfRunning();
		Robolectric.buildService(WDTApplicationStateService.class).create();
		assertTrue(waitFor(() -> AppPreferences.getBoolPref("masServiceSuccess")));
		Map<String, String> device = FirstLaunchEndpoints.registeredDevice(AppPreferences.getStringPref("WDT_APP_UDID"));
		assertEquals("P1003", device.get("partner"));
		// The registered end date comes from the saved record, not the 10000-day default.
		assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(end)), device.get("product:com.valteno.mwr"));
	}

	@Test
	public void aRefusedStateChangeIsSentAgainWhenTheAppComesToTheFront() throws Exception {
		serviceStartedEarlier();
		WDTBaseApplication.getInstance().resumeMasIfRunning();
		assertTrue(waitFor(() -> AppPreferences.getBoolPref("masServiceSuccess")));
		// Lets the first registration's work finish so no late write overwrites the refusal set
		// next.
		AppTestState.settle();
		// As a refusal of the server leaves it.
		AppPreferences.putBoolPref(false, "masServiceSuccess");
		AppPreferences.putStringPref(Base64Utils.encodeBase64("{\"flag\":true,\"status\":false}"), "masService");
		AppPreferences.commitPrefs();

		// Coming to the foreground again is what resends the refused change.
		Robolectric.buildService(WDTApplicationStateService.class).create();
		assertTrue(waitFor(() -> AppPreferences.getBoolPref("masServiceSuccess")));
	}
}
