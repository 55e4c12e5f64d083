package com.valteno.android.common.networking;

import static com.valteno.android.SidebarItems.waitFor;
import static org.junit.Assert.assertEquals;

import com.valteno.android.AppTest;
import com.valteno.android.common.application.WDTBaseApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

import standin.FirstLaunchEndpoints;
import unnamed.AppPreferences;

/** Registration of the device with the media alert service when the service resumes in a new process. */
public class DeviceRegistrationTest extends AppTest {
	@Test
	public void resumedServiceRegistersTheProductForTheDefaultTenThousandDays() throws Exception {
		AppPreferences.putBoolPref(true, "masRunning");
		AppPreferences.putStringPref("WX003", "MEDIA_STATION_ID");
		AppPreferences.putStringPref("74103", "WDT_MAS_ZIPCODE");
		AppPreferences.commitPrefs();

		// As the sidebar and a push message do when the process starts anew.
		WDTBaseApplication.getInstance().resumeMasIfRunning();
		String deviceId = AppPreferences.getStringPref("WDT_APP_UDID");
		waitFor(() -> AppPreferences.getBoolPref("masServiceSuccess"));
		Map<String, String> device = FirstLaunchEndpoints.registeredDevice(deviceId);
		assertEquals("P1003", device.get("partner"));
		assertEquals("y", device.get("active"));
		Date end = new Date(System.currentTimeMillis() + 10000L * 24 * 60 * 60 * 1000);
		assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(end), device.get("product:com.valteno.mwr"));
	}
}
