/*
 * Robolectric tests that drive the sidebar through whole screens. Before each test, setUp enables
 * the network location provider and gives it a last known fix. open and openItem build activities
 * the way the app would start them, and rows and title read the sidebar list back so tests can
 * click rows and compare labels. idle gives background work real time by sleeping and draining the
 * main looper in turns. The network error tests point HTTP at proxy port 1 and use
 * ShadowServiceBinding, and the store tests reuse rows and title.
 */
package com.valteno.android.weatherradio.sidebar;

import static com.valteno.android.SidebarItems.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;
import com.valteno.android.ShadowServiceBinding;
import com.valteno.android.SidebarItems;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.weatherradio.alerts.WDTCurrentConditionsMapActivity;
import com.valteno.android.weatherradio.core.WDTWeatherRadioApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppIntents;
import unnamed.MediaConfig;
import unnamed.ResourceUtils;

/** The sidebar of every screen: opening it, its location rows and the station's menu. */
public class WDTSidebarListViewTest extends AppTest {
	/**
	 * Application under test, set fresh in setUp; its shadow holds the queue of started activities
	 * that the tests pop.
	 */
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled and given a last known fix, so a lookup of that
		// provider's last location returns one.
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
				fix(LocationManager.NETWORK_PROVIDER, 35.47, -97.52));
	}

	/**
	 * Sleeps in 100 ms steps and drains the main looper after each one, so background threads get
	 * real time and what they post back is handled. idle(300) makes three rounds, and idle(250)
	 * also makes three because the loop rounds up to whole steps.
	 */
	public static void idle(int millis) throws InterruptedException {
		for (int waited = 0; waited < millis; waited += 100) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Opens a screen with the intent the app sends for it, closing the screen that sent it. */
	static ActivityController<? extends Activity> open(Intent intent, ActivityController<? extends Activity> sender)
			throws Exception {
		// Clicking a sidebar row must have finished the sending screen; that screen is then taken
		// to destroyed before the next one is built.
		assertTrue(sender.get().isFinishing());
		sender.pause().stop().destroy();
		// The target class comes from the intent's component name; asSubclass throws
		// ClassCastException if the class is not an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
		idle(300);
		return screen;
	}

	/** Opens the screen of a menu item as the sidebar does, with the item as its config. */
	public static ActivityController<? extends Activity> openItem(String name) throws Exception {
		JSONObject item = SidebarItems.item(name);
		// The item's androidClass names a string resource whose value is the class name, so the
		// resource is looked up by name first.
		Class<? extends Activity> type = Class.forName(ResourceUtils.getStringByName(item.getString("androidClass")))
				.asSubclass(Activity.class);
		Intent intent = SidebarItems.intent(item).setClass(RuntimeEnvironment.getApplication(), type);
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
		idle(500);
		return screen;
	}

	/** The sidebar's rows as the list shows them. */
	public static List<View> rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.sidebarList);
		List<View> rows = new ArrayList<View>();
		// Asks the adapter for each position with no view to reuse, so every row, header or not,
		// is built whether or not the list has laid it out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	/** The row's title, or null for a section header. */
	public static String title(View row) {
		TextView label = (TextView) row.findViewById(R.id.label);
		// Section header rows have no label view, which is why the expected title lists mark them
		// with null.
		return label != null ? label.getText().toString() : null;
	}

	private static void touch(View view, int action, float x) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void theSlideButtonOpensTheSidebarByTapOrDragAndBackClosesIt() throws Exception {
		// A launch that asks for the sidebar opens it on the first screen.
		WDTWeatherRadioApp.getApp().setSidebarOpen(true);
		Activity screen = openItem("Settings").get();
		WDTSidebarButton button = (WDTSidebarButton) screen.findViewById(R.id.slideButton);
		assertTrue(button.isOpen());
		// The first screen consumes the flag, so the next screen opens with the sidebar closed.
		assertFalse(WDTWeatherRadioApp.getApp().isSidebarOpen());

		screen = openItem("Settings").get();
		button = (WDTSidebarButton) screen.findViewById(R.id.slideButton);
		WDTSidebar sidebar = (WDTSidebar) screen.findViewById(R.id.sidebar);
		assertFalse(button.isOpen());
		assertFalse(sidebar.touchEnabled);

		// A down and an up at the same spot count as a tap and toggle the sidebar each time.
		touch(button, MotionEvent.ACTION_DOWN, 10);
		touch(button, MotionEvent.ACTION_UP, 10);
		assertTrue(button.isOpen());
		touch(button, MotionEvent.ACTION_DOWN, 10);
		touch(button, MotionEvent.ACTION_UP, 10);
		assertFalse(button.isOpen());

		// A drag past half the slide width leaves the content there and opens the sidebar.
		touch(button, MotionEvent.ACTION_DOWN, 10);
		// With a slide width of 200 the finger moves to x=160, and the content must already have
		// scrolled past -100 before the finger lifts.
		touch(button, MotionEvent.ACTION_MOVE, WDTSidebarButton.slideWidth * 0.8f);
		assertTrue(button.content.getScrollX() < -WDTSidebarButton.slideWidth / 2);
		touch(button, MotionEvent.ACTION_UP, WDTSidebarButton.slideWidth * 0.8f);
		assertTrue(button.isOpen());

		// Back first closes an open sidebar and keeps the screen; only a second back finishes it.
		screen.onBackPressed();
		assertFalse(button.isOpen());
		assertFalse(screen.isFinishing());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());

		// The sidebar lists where the phone is, the saved locations, then the station's menu.
		List<String> titles = new ArrayList<String>();
		for (View row : rows(screen)) {
			titles.add(title(row));
		}
		// Each section adds a null for its header, then the two location rows if it has
		// locationItems, then its items' names in order.
		List<String> expected = new ArrayList<String>();
		JSONArray sections = MediaConfig.getInstance().getContentArray();
		for (int i = 0; i < sections.length(); i++) {
			expected.add(null);
			if (sections.getJSONObject(i).has("locationItems")) {
				expected.add("Current Location");
				expected.add("Norman, OK");
			}
			JSONArray items = sections.getJSONObject(i).getJSONArray("items");
			for (int j = 0; j < items.length(); j++) {
				expected.add(items.getJSONObject(j).getString("name"));
			}
		}
		assertEquals(expected, titles);
	}

	@Test
	public void eachMenuItemOpensItsScreenWithItsConfig() throws Exception {
		ActivityController<? extends Activity> screen = openItem("Settings");
		List<View> rows = rows(screen.get());
		JSONArray sections = MediaConfig.getInstance().getContentArray();
		int position = 0;
		for (int i = 0; i < sections.length(); i++) {
			// Skips the section header, plus the two location rows when the section has
			// locationItems. For a first section of that kind holding four items, the items sit at
			// positions 3 to 6 and the next header at 7.
			position += sections.getJSONObject(i).has("locationItems") ? 3 : 1;
			JSONArray items = sections.getJSONObject(i).getJSONArray("items");
			for (int j = 0; j < items.length(); j++, position++) {
				JSONObject item = items.getJSONObject(j);
				rows.get(position).performClick();
				Intent next = shadowOf(app).getNextStartedActivity();
				assertEquals(item.getString("name"), ResourceUtils.getStringByName(item.getString("androidClass")),
						next.getComponent().getClassName());
				assertEquals(item.toString(), next.getStringExtra(AppIntents.qualify("config")));

				screen = open(next, screen);
				assertNotNull(item.getString("name"), screen.get().findViewById(R.id.slideButton));
				rows = rows(screen.get());
				// On the screen just opened, the row that opened it carries the selected
				// background.
				assertEquals(app.getResources().getColor(R.color.sidebar_row_background_selected_color),
						((ColorDrawable) rows.get(position).getBackground()).getColor());
			}
		}
	}

	@Test
	public void eachLocationRowOpensItsConditions() throws Exception {
		ActivityController<? extends Activity> screen = openItem("Settings");
		String locationItems = MediaConfig.getInstance().getViewClassName(WDTCurrentConditionsMapActivity.class);
		// Positions 1 and 2 are the two location rows right after the first header; the first of
		// them is the phone's own location.
		for (int position = 1; position <= 2; position++) {
			View row = rows(screen.get()).get(position);
			row.performClick();
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(WDTCurrentConditionsMapActivity.class.getName(), next.getComponent().getClassName());
			WDTLocation location = next.getParcelableExtra(AppIntents.qualify("location"));
			assertEquals(title(row), location.getLocationName());
			assertEquals(position == 1, next.getBooleanExtra(AppIntents.qualify("isCurrentLocation"), false));
			assertEquals(new JSONObject(locationItems).toString(), next.getStringExtra(AppIntents.qualify("config")));
			screen = open(next, screen);
		}
	}

	@Test
	@Config(shadows = ShadowServiceBinding.class)
	public void aLocationWhoseAlertsCouldNotBeFetchedShowsTheNetworkError() throws Exception {
		// Points HTTP at proxy port 1, where the test expects connections to fail with
		// ConnectException.
		System.setProperty("http.proxyPort", "1");
		Activity screen = openItem("Settings").get();
		idle(1500);
		// Row 2 is the saved location; its click shows the error instead of opening a screen.
		rows(screen).get(2).performClick();

		assertNull(shadowOf(app).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dialogTitleNetworkErr), shadowOf(dialog).getTitle().toString());
		assertEquals(app.getString(R.string.ConnectException), shadowOf(dialog).getMessage().toString());
	}

	@Test
	@Config(shadows = ShadowServiceBinding.class)
	public void aNetworkErrorShowsAgainOnceTheScreenUnderTheLastOneWasRecreated() throws Exception {
		System.setProperty("http.proxyPort", "1");
		ActivityController<? extends Activity> screen = openItem("Settings");
		idle(1500);
		rows(screen.get()).get(2).performClick();
		assertEquals(1, networkErrorsShown());

		// The phone turns with the error up: the screen is made again, and the error goes with the old one.
		screen.recreate();
		idle(1500);
		rows(screen.get()).get(2).performClick();
		assertEquals(2, networkErrorsShown());
	}

	private int networkErrorsShown() {
		int shown = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog
					&& app.getString(R.string.ConnectException).equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				shown++;
			}
		}
		return shown;
	}
}
