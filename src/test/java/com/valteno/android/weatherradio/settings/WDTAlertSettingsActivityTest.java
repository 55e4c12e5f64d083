/*
 * Opens the alert settings screen, where each group header is followed by alert types showing
 * name, code and state. The tests switch types off and on by group and by row. The rows come from
 * the server, so open() and row() wait for their texts instead of reading them once, and the store
 * is loaded before each test. Reopening the screen must show the states the server kept, not
 * defaults.
 */
package com.valteno.android.weatherradio.settings;

import static com.valteno.android.SidebarItems.waitFor;
import static com.valteno.android.weatherradio.alerts.AlertsDevice.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.store.StoreManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The alert types pushed to this device: listed by group, switched off and on, kept by the server. */
public class WDTAlertSettingsActivityTest extends AppTest {
	private static ListView open() throws InterruptedException {
		Activity settings = Robolectric.buildActivity(WDTAlertSettingsActivity.class).setup().get();
		ListView list = settings.findViewById(android.R.id.list);
		// Row 1 is the first type under its header; three texts mean the types have arrived.
		waitFor(() -> texts(list.getChildAt(1)).size() == 3);
		return list;
	}

	/** Waits until the row shows the state and returns whether its tick is on. */
	private static boolean row(ListView list, int position, String state) throws InterruptedException {
		waitFor(() -> texts(list.getChildAt(position)).contains(state));
		// The wait's result is ignored, so this assertion is what fails on a timeout; it also
		// fixes the state to the third text, not just any text.
		assertEquals(state, texts(list.getChildAt(position)).get(2));
		return ((CheckedTextView) list.getChildAt(position).findViewById(R.id.alertDesc)).isChecked();
	}

	@Test
	public void alertTypesAreListedSwitchedOffAndOnAndComeBackFromTheServerOnReopening() throws Exception {
		StoreManager.getInstance().load();
		ListView list = open();
		assertEquals(Arrays.asList("Severe Weather"), texts(list.getChildAt(0)));
		assertEquals(Arrays.asList("Tornado Watch", "toa", "Enabled"), texts(list.getChildAt(2)));
		assertTrue(row(list, 1, "Enabled"));

		// The header's button switches off every type in its group, so rows 1 and 2 both show
		// Removed.
		list.getChildAt(0).findViewById(R.id.imageButton1).performClick();
		assertFalse(row(list, 1, "Removed"));
		assertFalse(row(list, 2, "Removed"));
		// A tap on a row acts on that type alone; row 2 comes back on as Added while row 1 stays
		// off.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertTrue(row(list, 2, "Added"));

		list = open();
		assertFalse(row(list, 1, "Removed"));
		assertTrue(row(list, 2, "Added"));
		// Row 3 was never tapped, so the group switch-off still holds for it.
		assertFalse(row(list, 3, "Removed"));
	}

	@Test
	public void stoppingAlertsRemovesEveryTypeNotOnlyTheLast() throws Exception {
		StoreManager.getInstance().load();
		ListView list = open();
		assertTrue(row(list, 1, "Enabled"));
		// Every type goes to the server in one request.
		WDTBaseApplication.getInstance().stopMas();
		// Both rows must be Removed after stopMas; if only the last type were sent, row 1 would
		// stay Enabled.
		assertFalse(row(list, 1, "Removed"));
		assertFalse(row(list, 2, "Removed"));
	}
}
