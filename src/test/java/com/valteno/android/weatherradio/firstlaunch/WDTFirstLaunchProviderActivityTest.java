/*
 * Drives the first-launch provider screen through Robolectric. Each test opens it in zip or
 * sponsor mode through the "sponsorMode" extra, then types a query with search, which waits until
 * the screen shows feedback text. listed reads the result list back as one comma-joined string.
 * The tests then check four things: the feedback string resource, whether Next is enabled, the
 * station, name and zip stored in AppPreferences, and the activity started next. For a sponsor
 * code they also check the device record that FirstLaunchEndpoints holds under the app's UDID.
 */
package com.valteno.android.weatherradio.firstlaunch;

import static com.valteno.android.SidebarItems.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;
import com.valteno.android.weatherradio.alerts.AlertsDevice;
import com.valteno.android.weatherradio.settings.WDTSettingsActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.FirstLaunchEndpoints;
import unnamed.AppPreferences;

/** The provider screen: search by zip or sponsor code, choose a station, Done; and the device's registration. */
public class WDTFirstLaunchProviderActivityTest extends AppTest {
	/**
	 * Its shadow records each started activity; getNextStartedActivity hands that record out once,
	 * so each call sees the next start in order.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * setup() runs create, start and resume, so the views and fields such as searchEdit and
	 * nextButton are ready when the activity is returned.
	 */
	private WDTFirstLaunchProviderActivity open(boolean sponsorMode) {
		Intent intent = new Intent(app, WDTFirstLaunchProviderActivity.class).putExtra("sponsorMode", sponsorMode);
		return Robolectric.buildActivity(WDTFirstLaunchProviderActivity.class, intent).setup().get();
	}

	/** Types the text, taps Search and waits for the feedback the screen gives. */
	private static String search(WDTFirstLaunchProviderActivity activity, String text) throws InterruptedException {
		// The feedback text is polled rather than read at once because the answer can arrive after
		// the click returns.
		activity.searchEdit.setText(text);
		activity.findViewById(R.id.searchButton).performClick();
		waitFor(() -> activity.feedbackText.getText().length() > 0);
		return activity.feedbackText.getText().toString();
	}

	/**
	 * A null adapter, meaning nothing has been searched yet, gives an empty string instead of
	 * failing.
	 */
	private static String listed(WDTFirstLaunchProviderActivity activity) {
		ListAdapter adapter = activity.resultsList.getAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Items are joined by ", " through their toString, so two stations give "WX001
			// Weather, WX002 News 9".
			names.append(i == 0 ? "" : ", ").append(adapter.getItem(i));
		}
		return names.toString();
	}

	@Test
	public void zipCodeListsItsStationsAndTheChosenOneOpensTheAppAndStaysChosen() throws Exception {
		WDTFirstLaunchProviderActivity activity = open(false);
		assertEquals(app.getString(R.string.multipleProvidersFound), search(activity, "73071"));
		assertEquals("WX001 Weather, WX002 News 9", listed(activity));
		// With two stations found, Next stays off until one is picked.
		assertFalse(activity.nextButton.isEnabled());

		// Position 1 is the second entry, WX002 News 9, and picking it enables Next.
		shadowOf(activity.resultsList).performItemClick(1);
		assertTrue(activity.nextButton.isEnabled());
		activity.nextButton.performClick();

		// Next starts the settings screen and stores the picked station's id and name together
		// with the zip that was searched.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(WDTSettingsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("WX002", AppPreferences.getStringPref("MEDIA_STATION_ID"));
		assertEquals("WX002 News 9", AppPreferences.getStringPref("MEDIA_STATION_NAME"));
		assertEquals("73071", AppPreferences.getStringPref("WDT_MAS_ZIPCODE"));

		// The next start goes past the first-launch screens straight into the app.
		Intent started = WDTSplashActivityTest.screenAfterSplash();
		// Once a station is stored, the splash sends the next start to settings instead of the
		// trial notice, and the station is still the one picked.
		assertEquals(WDTSettingsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("WX002", AppPreferences.getStringPref("MEDIA_STATION_ID"));
	}

	@Test
	public void sponsorCodeFindsItsStationAndTheDeviceRegistersWithIt() throws Exception {
		WDTFirstLaunchProviderActivity activity = open(true);
		assertEquals(app.getString(R.string.sponsorFound), search(activity, "STORM_TEAM"));
		assertEquals("WX002 News 9", listed(activity));
		// Next is tapped without any item click, so the single sponsor match is already chosen by
		// the search itself.
		activity.nextButton.performClick();
		Intent settings = shadowOf(app).getNextStartedActivity();

		// The app opens (its sidebar starts the store's trial and with it the media alert
		// service) and comes to the front.
		Robolectric.buildActivity(WDTSettingsActivity.class, settings).setup();
		AlertsDevice.bringToFront();
		// Both flags are awaited before the device record is read, because registration completes
		// in the background.
		waitFor(() -> AppPreferences.getBoolPref("WDT_REGISTER_MEDIA_SUCCESS") && AppPreferences.getBoolPref("masServiceSuccess"));
		// The registration is looked up by the UDID the app stored; its station, partner, install
		// location and active flag are checked.
		Map<String, String> device = FirstLaunchEndpoints.registeredDevice(AppPreferences.getStringPref("WDT_APP_UDID"));
		assertEquals("WX002", device.get("station"));
		assertEquals("P1002", device.get("partner"));
		assertEquals("STORM_TEAM", device.get("installLocation"));
		assertEquals("y", device.get("active"));
		assertEquals("P1002", AppPreferences.getStringPref("WDT_MAS_PARTNERID"));
		assertTrue(AppPreferences.getBoolPref("WDT_REGISTER_MEDIA_SUCCESS"));
		assertTrue(AppPreferences.getBoolPref("masServiceSuccess"));
	}

	@Test
	public void zipAndSponsorCodeRulesAndSearchesThatFindNothing() throws Exception {
		WDTFirstLaunchProviderActivity zip = open(false);
		String invalidZip = app.getString(R.string.invalidZipCode);
		// Letters, a stray symbol and an overlong number all fail the zip check with the same
		// message.
		assertEquals(invalidZip, search(zip, "STORM_TEAM"));
		assertEquals(invalidZip, search(zip, "7307!"));
		assertEquals(invalidZip, search(zip, "730710000000000000000"));
		// An empty field is not rejected as invalid: like an unknown zip, it reports that no
		// provider was found, and Next is left enabled.
		assertEquals(app.getString(R.string.noProviderFound), search(zip, "99999"));
		assertEquals(app.getString(R.string.noProviderFound), search(zip, ""));
		assertTrue(zip.nextButton.isEnabled());

		WDTFirstLaunchProviderActivity sponsor = open(true);
		String invalidCode = app.getString(R.string.invalidSponsorCode);
		// In sponsor mode an empty field, a zip and an unknown code all give the invalid-code
		// message, and Next stays disabled.
		assertEquals(invalidCode, search(sponsor, ""));
		assertEquals(invalidCode, search(sponsor, "73071"));
		assertEquals(invalidCode, search(sponsor, "NO_SUCH_CODE"));
		assertFalse(sponsor.nextButton.isEnabled());
		// A second known code also leads to WX002, and the station is stored at once because it is
		// the only match.
		assertEquals(app.getString(R.string.sponsorFound), search(sponsor, "OKLAHOMACITYSCHOOLS2013"));
		assertEquals("WX002", AppPreferences.getStringPref("MEDIA_STATION_ID"));
	}

	@Test
	public void onlyStationsOfThePackagedListAreOfferedElseTheDefaultStation() throws Exception {
		WDTFirstLaunchProviderActivity activity = open(false);
		// A single match is stored as the station straight after the search, without an item
		// click.
		assertEquals(app.getString(R.string.oneProviderFound), search(activity, "73102"));
		assertEquals("WX002 News 9", listed(activity));
		assertEquals("WX002", AppPreferences.getStringPref("MEDIA_STATION_ID"));

		// Zip 10001 gives WX001 Weather as its one station, and that station is stored in the same
		// way.
		assertEquals(app.getString(R.string.oneProviderFound), search(activity, "10001"));
		assertEquals("WX001 Weather", listed(activity));
		assertEquals("WX001", AppPreferences.getStringPref("MEDIA_STATION_ID"));
	}
}
