/*
 * Saves a place through WDTLocationMapActivity and checks that AppPreferences.getSavedLocations
 * follows each change: a new place is added, the saved one is renamed, and it is then removed
 * through TargetPhoneLocationManager. saveAs opens the map with "new" and "location" extras,
 * checks the title, types a name, taps the right button and returns the activity it started.
 */
package com.valteno.android.weatherradio.locations;

import static com.valteno.android.SidebarItems.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;
import com.valteno.android.common.locationAndSearch.TargetPhoneLocationManager;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.weatherradio.settings.WDTLocationSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppPreferences;

/** Saving from the map while the media alert service is off: the locations are kept in the prefs. */
public class WDTLocationMapActivityTest extends AppTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/** Opens the map for a place, saves it under a name and returns the screen it opens next. */
	private Intent saveAs(boolean isNew, WDTLocation place, String name, String title) {
		// The "new" extra picks the screen's mode: true shows "Add Location", false shows
		// "Location".
		Intent intent = new Intent(app, WDTLocationMapActivity.class).putExtra("new", isNew).putExtra("location", place);
		WDTLocationMapActivity map = Robolectric.buildActivity(WDTLocationMapActivity.class, intent).setup().get();
		assertEquals(title, text(map, R.id.sidebarContentTitle));
		((EditText) map.findViewById(R.id.placename)).setText(name);
		map.findViewById(R.id.sidebarContentRightButton).performClick();
		// Idling runs posted save work before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(map).getNextStartedActivity();
	}

	private static String savedNames() {
		// The saved list's toString, for example "[Work]", is compared by name alone.
		return AppPreferences.getSavedLocations().toString();
	}

	@Test
	public void aNewPlaceIsAddedThenRenamedThenRemovedInThePrefs() {
		WDTLocation tulsa = new WDTLocation();
		tulsa.setLocationName("Tulsa, OK");
		tulsa.setLatitude(36.154f);
		tulsa.setLongitude(-95.993f);
		Intent next = saveAs(true, tulsa, "Work", "Add Location");
		assertEquals(WDTLocationSettingsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("[Work]", savedNames());

		// The rename is done on the entry the manager holds after the add, at index 0.
		WDTLocation saved = (WDTLocation) TargetPhoneLocationManager.getInstance().getLocations().get(0);
		saveAs(false, saved, "Office", "Location");
		assertEquals("[Office]", savedNames());

		// Removing through the manager also empties the list kept in the prefs.
		TargetPhoneLocationManager.getInstance().removeLocation((WDTLocation) TargetPhoneLocationManager.getInstance().getLocations().get(0));
		assertEquals("[]", savedNames());
	}
}
