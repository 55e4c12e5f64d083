/*
 * Tests the add-location search screen, opened with the same location-settings config extra that
 * location settings passes. The first test checks text searches that find nothing. The second
 * checks Find Me: it lists the place at a simulated GPS reading and hands that place, with the
 * config unchanged, to the map screen. enter is public and static so other tests can type and
 * submit a search.
 */
package com.valteno.android.weatherradio.locations;

import static com.valteno.android.SidebarItems.fix;
import static com.valteno.android.SidebarItems.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;
import com.valteno.android.common.locationAndSearch.WDTLocation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppIntents;

/** The add-location search, opened as the location settings open it. */
public class WDTLocationSearchActivityTest extends AppTest {
	private WDTLocationSearchActivity search;

	@Before
	public void setUp() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WDTLocationSearchActivity.class);
		// The config string has to reach the map intent unchanged; the last assertion checks this.
		intent.putExtra(AppIntents.qualify("locationSettingsConfig"), "{\"isModal\":false}");
		search = Robolectric.buildActivity(WDTLocationSearchActivity.class, intent).setup().get();
	}

	/** Types the text in the search field and presses enter. */
	public static void enter(Activity search, String text) {
		EditText field = search.findViewById(R.id.searchEditText);
		field.setText(text);
		// Only the key-down of Enter is sent, and that alone starts the search.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void anEmptyFieldOrAnUnknownNameFindsNothing() throws Exception {
		// A blank field gives an alert titled "Location not found".
		enter(search, "  ");
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location not found", shadowOf(alert).getTitle().toString());
		// Dismissed so the alert does not stay up over the next search.
		alert.dismiss();

		enter(search, "Atlantis");
		// An unknown name gives a toast instead of an alert, and the result list stays empty.
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("Location not found, please check the spelling", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) search.findViewById(R.id.searchResults)).getAdapter().getCount());
	}

	@Test
	public void findMeListsThePlaceAtTheDevicesFix() throws Exception {
		LocationManager manager = (LocationManager) search.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled first, so the right button's Find Me has a provider and shows its
		// progress dialog while it waits.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		search.findViewById(R.id.sidebarContentRightButton).performClick();
		assertTrue(search.progressDialog.isShowing());

		// The simulated reading at 35.35, -97.5 fills the list with one place.
		shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 35.35, -97.5));
		final ListView results = search.findViewById(R.id.searchResults);
		assertTrue(waitFor(() -> results.getAdapter() != null));
		assertEquals(1, results.getAdapter().getCount());

		// A null view with position 0 and id 0 picks the first result.
		results.performItemClick(null, 0, 0);
		Intent map = shadowOf(search).getNextStartedActivity();
		WDTLocation place = map.getParcelableExtra("location");
		assertEquals("Moore, OK", place.getLocationName());
		// Coordinates are floats, so they are compared within 0.0001.
		assertEquals(35.35f, place.getLatitude(), 0.0001f);
		assertEquals(-97.5f, place.getLongitude(), 0.0001f);
		assertEquals("{\"isModal\":false}", map.getStringExtra(AppIntents.qualify("locationSettingsConfig")));
	}
}
