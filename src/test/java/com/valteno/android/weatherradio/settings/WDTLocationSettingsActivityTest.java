/*
 * Covers saved locations while push alerts are on. The settings list leads to the alert, tracking
 * and location screens. Adding a place goes through the store, the search and the map screen, and
 * the result must show in both the location list and the sidebar. next() follows the intent an
 * activity really started, so each step runs with the intent the app produced. The last two tests
 * put the server out of reach with http.proxyPort and check two things. Saving must still return
 * to the list with an error dialog, and a name that failed to arrive must not leave a progress
 * dialog over the next load.
 */
package com.valteno.android.weatherradio.settings;

import static com.valteno.android.SidebarItems.text;
import static com.valteno.android.SidebarItems.waitFor;
import static com.valteno.android.weatherradio.alerts.AlertsDevice.startTrial;
import static com.valteno.android.weatherradio.locations.WDTLocationSearchActivityTest.enter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.go.abclocal.kgo.android.weather.R;
import com.google.android.maps.MapView;
import com.valteno.android.AppTest;
import com.valteno.android.AppTestState;
import com.valteno.android.common.locationAndSearch.TargetPhoneLocationManager;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.weatherradio.locations.WDTLocationMapActivity;
import com.valteno.android.weatherradio.locations.WDTLocationSearchActivity;
import com.valteno.android.weatherradio.store.WDTStoreActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import standin.StandInServer;

import unnamed.AppPreferences;

/** Saved locations with the media alert service on (the push trial): they live on the server. */
public class WDTLocationSettingsActivityTest extends AppTest {
	/** Starts the screen the activity asked for last. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails if the last start went to another screen; reading the intent consumes it, so a
		// later call sees the one after.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static List<String> rows(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A textId of 0 reads the item's string form instead of a view's text; search results
			// and the sidebar are read this way.
			texts.add(textId == 0 ? String.valueOf(list.getAdapter().getItem(i)) : text(row, textId));
		}
		return texts;
	}

	private static void tapAddRow(Activity screen) {
		ListView list = screen.findViewById(android.R.id.list);
		// The add row is always the last position.
		list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
	}

	@Test
	public void searchPickNameSaveListAndDeleteAPlace() throws Exception {
		WDTSettingsActivity settings = Robolectric.buildActivity(WDTSettingsActivity.class).setup().get();
		ListView settingsRows = settings.findViewById(android.R.id.list);
		// Positions 2, 3 and 1 lead to alert settings, background tracking and locations; the
		// locations screen is opened last so it can be followed.
		settingsRows.performItemClick(null, 2, 0);
		assertEquals(WDTAlertSettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settingsRows.performItemClick(null, 3, 0);
		assertEquals(WDTBackgroundTrackingSettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settingsRows.performItemClick(null, 1, 0);
		final WDTLocationSettingsActivity locations = next(settings, WDTLocationSettingsActivity.class);
		final ListView list = locations.findViewById(android.R.id.list);
		// Only the config's location, Norman, is listed before the add row.
		assertTrue(waitFor(() -> rows(list, R.id.label).toString().equals("[Norman, OK, Add Location...]")));

		// The config's location is the one the store allows: a second one is a purchase.
		tapAddRow(locations);
		// Without a purchase, the add row opens the store on the second-location SKU; after the
		// trial starts, the same tap opens search.
		assertEquals(".prod.location.2", next(locations, WDTStoreActivity.class).getIntent().getStringExtra("initialSku"));
		startTrial(".prod.location.2");
		tapAddRow(locations);

		final WDTLocationSearchActivity search = next(locations, WDTLocationSearchActivity.class);
		// The surrounding spaces must not stop the match.
		enter(search, " wichita ");
		final ListView results = search.findViewById(R.id.searchResults);
		assertTrue(waitFor(() -> results.getAdapter() != null));
		assertEquals("[Wichita, KS, Wichita Falls, TX]", rows(results, 0).toString());
		// Position 1 is Wichita Falls, TX.
		results.performItemClick(null, 1, 0);

		WDTLocationMapActivity map = next(search, WDTLocationMapActivity.class);
		assertEquals("Add Location", text(map, R.id.sidebarContentTitle));
		EditText name = map.findViewById(R.id.placename);
		assertEquals("Wichita Falls, TX", name.getText().toString());
		// Microdegrees: 33.9137 * 1,000,000 = 33,913,700, allowed to differ by 10.
		assertEquals(33913700, ((MapView) map.findViewById(R.id.mapView)).getMapCenter().getLatitudeE6(), 10);
		name.setText("Grandma");
		map.findViewById(R.id.sidebarContentRightButton).performClick();
		// Saving waits for the server, so the return to the list comes later.
		assertTrue(waitFor(() -> shadowOf(map).peekNextStartedActivity() != null));

		final WDTLocationSettingsActivity saved = next(map, WDTLocationSettingsActivity.class);
		final ListView savedList = saved.findViewById(android.R.id.list);
		final ListView sidebar = saved.findViewById(R.id.sidebarList);
		// The sidebar's items print as maps, so the saved name shows as "=Grandma}".
		assertTrue(waitFor(() -> rows(savedList, R.id.label).toString().equals("[Norman, OK, Grandma, Add Location...]")
				&& rows(sidebar, 0).toString().contains("=Grandma}")));
		// Two of two: the next one is the third tier.
		tapAddRow(saved);
		assertEquals(".prod.location.3", next(saved, WDTStoreActivity.class).getIntent().getStringExtra("initialSku"));

		// Row 1 is Grandma; the first menu item asks for deletion, and the confirmation removes
		// it.
		savedList.getChildAt(1).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This location will be deleted.", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> rows(savedList, R.id.label).toString().equals("[Norman, OK, Add Location...]")));
	}

	@Test
	public void savingAPlaceWhileTheServerIsOutOfReachEndsInTheErrorNotInAWait() throws Exception {
		WDTLocationSettingsActivity locations = Robolectric.buildActivity(WDTLocationSettingsActivity.class).setup().get();
		// settle lets startup work finish before the map screen saves.
		AppTestState.settle();
		WDTLocation place = new WDTLocation();
		place.setLocationName("Wichita Falls, TX");
		place.setLatitude(33.9137f);
		place.setLongitude(-98.4934f);
		Intent intent = new Intent(locations, WDTLocationMapActivity.class).putExtra("new", true).putExtra("location", place);
		final WDTLocationMapActivity map = Robolectric.buildActivity(WDTLocationMapActivity.class, intent).setup().get();
		// From here on, the save's request cannot reach the server.
		System.setProperty("http.proxyPort", "1");
		map.findViewById(R.id.sidebarContentRightButton).performClick();
		assertTrue(waitFor(() -> shadowOf(map).peekNextStartedActivity() != null));
		assertEquals(WDTLocationSettingsActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		// The list screen must be started and the error dialog showing, so the failure ends the
		// save instead of leaving it waiting.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing() && dialog instanceof AlertDialog
				&& "The location could not be added. Please try again later.".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))));
	}

	@Test
	public void aNameThatCouldNotBeFetchedDoesNotHoldBackTheNextDownload() throws Exception {
		Robolectric.buildActivity(WDTLocationSettingsActivity.class).setup();
		AppTestState.settle();
		// The list arrives, then the server goes out of reach before the name is asked for.
		// The request's own status broadcast is queued at once; the list's reply is the next message.
		TargetPhoneLocationManager.getInstance().refreshLocations();
		ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
		// This count already includes the request's status broadcast, so the loop below waits for
		// one more message: the list's reply.
		int queued = queue.internalGetSize();
		// Polls every 50 ms, up to 600 times (30 seconds).
		for (int i = 0; i < 600 && queue.internalGetSize() == queued; i++) {
			Thread.sleep(50);
		}
		// Cut right after the list arrives, so the name request that follows fails.
		System.setProperty("http.proxyPort", "1");
		AppTestState.settle();
		// The coordinates are saved even though no name came back.
		assertEquals("[35.223, -97.439]", AppPreferences.getSavedLocations().toString());

		StandInServer.start();
		WDTLocationSettingsActivity screen = Robolectric.buildActivity(WDTLocationSettingsActivity.class).setup().get();
		final ListView list = screen.findViewById(android.R.id.list);
		// With the server reachable again, a new screen must show Norman and no progress dialog
		// may still be showing.
		assertTrue(waitFor(() -> rows(list, R.id.label).toString().equals("[Norman, OK, Add Location...]")
				&& ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing())));
	}
}
