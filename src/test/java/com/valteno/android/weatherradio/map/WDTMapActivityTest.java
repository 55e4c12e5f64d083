/*
 * Exercises the radar map in native graphics mode, where views really draw, so tests can check
 * pixels. render draws a view into a bitmap; radarAt, cloudsAt and warningBorderAt each classify
 * one pixel of it. openMap builds WDTMapActivity from a JSON config extra, then idles, pauses and
 * resumes it so every tile loads, and waitFor polls until a drawn pixel passes its check. Tests
 * cover opening from the mini map, animation, double-tap zoom kept between openings, overlay
 * products tied to owning ".prod.mapoverlays", the layers panel and store, the settings dialog,
 * locate, share, and an unreachable radar server.
 */
package com.valteno.android.weatherradio.map;

import static com.valteno.android.SidebarItems.fix;
import static com.valteno.android.SidebarItems.waitFor;
import static com.valteno.android.weatherradio.alerts.AlertsDevice.startTrial;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.valteno.android.AppTest;
import com.valteno.android.AppTestState;
import com.valteno.android.common.locationAndSearch.TargetPhoneLocationManager;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.alerts.WDTCurrentConditionsMapActivity;
import com.valteno.android.weatherradio.store.WDTStoreActivity;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.AppIntents;
import unnamed.AppPreferences;
import unnamed.DisplayUtils;

/** The radar map: opened from the conditions screen's mini map, its toolbar, panel and settings. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WDTMapActivityTest extends AppTest {
	/** Norman, OK: inside the stand-in's rain area. */
	private static final int LAT = 35220000;
	/**
	 * Coordinates are in microdegrees, as GeoPoint takes them: -97440000 is -97.44 degrees.
	 */
	private static final int LON = -97440000;

	/**
	 * Runs millis / 50 rounds, so idle(300) is six rounds of 50 ms and anything under 50 does
	 * nothing. Each round drains the main looper so work posted from other threads gets to run.
	 */
	private static void idle(int millis) throws InterruptedException {
		for (int i = 0; i < millis / 50; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static Bitmap render(View view) {
		// The bitmap is the size of the laid-out view; a view not yet laid out has zero size, and
		// createBitmap throws on that.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** True once the pixel at (x, y) of the map has the strong colour of radar echoes, not the greys of the map or clouds. */
	private static boolean radarAt(MapView map, int x, int y) {
		int pixel = render(map).getPixel(x, y);
		int r = Color.red(pixel);
		int g = Color.green(pixel);
		int b = Color.blue(pixel);
		// Spread between the strongest and weakest channel. A grey of (128, 128, 128) gives 0 and
		// fails, while (0, 200, 0) gives 200, above 0x20, and passes.
		return Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 0x20;
	}

	/** True once the pixel at (x, y) of the map is the grey of cloud cover. */
	private static boolean cloudsAt(MapView map, int x, int y) {
		int pixel = render(map).getPixel(x, y);
		// Blue is not checked. (0xB0, 0xB8, any) passes, while (0xE0, 0xE0, any) fails because its
		// red is 0xD8 or more.
		return Color.red(pixel) < 0xD8 && Math.abs(Color.green(pixel) - Color.red(pixel)) < 20;
	}

	private static WDTMapActivity openMap(String config) throws InterruptedException {
		Intent intent = new Intent().putExtra(AppIntents.qualify("config"), config);
		// setup() takes the activity through create to resume before idling.
		ActivityController<WDTMapActivity> controller = Robolectric.buildActivity(WDTMapActivity.class, intent).setup();
		idle(300);
		// The stand-in answers the time series before the map's first layout, which only gives the
		// centre tile; coming back to the map loads the tiles of the whole laid-out map.
		controller.pause().resume();
		return controller.get();
	}

	@Test
	public void miniMapOpensTheRadarMapCentredOnTheLocation() throws Exception {
		WDTLocation norman = new WDTLocation();
		norman.setLocationName("Norman, OK");
		// Dividing by 1e6 turns the microdegree constants into the degrees WDTLocation stores.
		norman.setLatitude(LAT / 1e6f);
		norman.setLongitude(LON / 1e6f);
		// The store as the app loads it: the startup trial's push keeps the locations on the server.
		StoreManager.getInstance().load();
		// Settling after the store load and again after addLocation lets their background work
		// finish before the conditions screen opens.
		AppTestState.settle();
		TargetPhoneLocationManager.getInstance().addLocation(norman);
		AppTestState.settle();
		Intent conditions = new Intent()
				.putExtra(AppIntents.qualify("location"), norman)
				.putExtra(AppIntents.qualify("config"), "{\"showMap\":true}");
		WDTCurrentConditionsMapActivity activity =
				Robolectric.buildActivity(WDTCurrentConditionsMapActivity.class, conditions).setup().get();
		View miniMap = activity.findViewById(R.id.mapView);
		long now = SystemClock.uptimeMillis();
		// A tap at (10, 10): down, then up 50 ms later with the same down time, so the mini map
		// treats it as one click.
		miniMap.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		miniMap.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WDTMapActivity.class.getName(), started.getComponent().getClassName());

		WDTMapActivity map = Robolectric.buildActivity(WDTMapActivity.class, started).setup().get();
		GeoPoint center = map.mapView.getMapCenter();
		// The centre must lie within 20 microdegrees of the location, at zoom 12.
		assertEquals(LAT, center.getLatitudeE6(), 20);
		assertEquals(LON, center.getLongitudeE6(), 20);
		assertEquals(12, map.mapView.getZoomLevel());
		int x = map.mapView.getWidth() / 2;
		int y = map.mapView.getHeight() / 2;
		// The centre pixel is polled until radar has drawn there.
		assertTrue(waitFor(() -> radarAt(map.mapView, x, y)));
		// The saved location's pin stands on it.
		WDTLocation saved = (WDTLocation) TargetPhoneLocationManager.getInstance().getLocations().get(0);
		Point point = map.mapView.getProjection().toPixels(saved.toGeoPoint(), null);
		// Four pixels above the projected point is on the pin, which must be strongly red: red
		// above 0xC0 and green below 0x60.
		int pin = render(map.mapView).getPixel(point.x, point.y - 4);
		assertTrue(Color.red(pin) > 0xC0 && Color.green(pin) < 0x60);
	}

	@Test
	public void animateAdvancesTheFramesAndTheirTimeUntilStopped() throws Exception {
		WDTMapActivity map = openMap("{\"isModal\":true,\"mapCenterLat\":35220000,\"mapCenterLon\":-97440000,\"mapZoom\":8}");
		TextView label = (TextView) map.findViewById(R.id.sidebarContentTitle);
		View animate = map.findViewById(R.id.animateButton);
		animate.performClick();
		// The progress view turning visible shows the animation has started.
		assertTrue(waitFor(() -> map.findViewById(R.id.animationProgress).getVisibility() == View.VISIBLE));
		shadowOf(Looper.getMainLooper()).idle();
		Set<String> times = new LinkedHashSet<String>();
		// Four samples of the title taken 300 ms of looper time apart must all differ; a
		// LinkedHashSet keeps them in order for the failure message.
		for (int i = 0; i < 4; i++) {
			times.add(label.getText().toString());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
		assertEquals(times.toString(), 4, times.size());

		// A second tap stops the animation. After real and looper time have both passed, the title
		// no longer changes.
		animate.performClick();
		assertEquals(View.INVISIBLE, map.findViewById(R.id.animationProgress).getVisibility());
		idle(1500);
		String still = label.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(still, label.getText().toString());
	}

	@Test
	public void doubleTapZoomsInAndTheMapKeepsItsPlaceForNextTime() throws Exception {
		Intent intent = new Intent().putExtra(AppIntents.qualify("config"), "{\"isModal\":false}");
		ActivityController<WDTMapActivity> controller = Robolectric.buildActivity(WDTMapActivity.class, intent).setup();
		MapView mapView = controller.get().mapView;
		int zoom = mapView.getZoomLevel();
		long t = SystemClock.uptimeMillis();
		// Two taps at (100, 100): down at 0 ms, up at 60, down at 160, up at 220.
		int[][] taps = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_UP, 60}, {MotionEvent.ACTION_DOWN, 160}, {MotionEvent.ACTION_UP, 220}};
		for (int[] tap : taps) {
			// Integer division gives each gesture its own down time: 0 / 160 and 60 / 160 are both
			// 0, so the first pair starts at t; 160 / 160 and 220 / 160 are both 1, so the second
			// pair starts at t + 160.
			mapView.dispatchTouchEvent(MotionEvent.obtain(t + (tap[1] / 160) * 160, t + tap[1], tap[0], 100, 100, 0));
		}
		assertEquals(zoom + 1, mapView.getZoomLevel());
		GeoPoint center = mapView.getMapCenter();
		// The first map is taken through pause, stop and destroy before a second opens with no
		// centre or zoom in its config, so the asserted values must come from what the first one
		// kept.
		controller.pause().stop().destroy();

		MapView next = openMap("{\"isModal\":false}").mapView;
		assertEquals(zoom + 1, next.getZoomLevel());
		assertEquals(center.getLatitudeE6(), next.getMapCenter().getLatitudeE6());
		assertEquals(center.getLongitudeE6(), next.getMapCenter().getLongitudeE6());
	}

	/** Whether the map shows the orange border of a severe thunderstorm warning at (x, y). */
	private static boolean warningBorderAt(Bitmap map, Point p, int dx, int dy) {
		int pixel = map.getPixel(p.x + dx, p.y + dy);
		// The pixel counts as border when its red exceeds its blue by more than 0x50.
		return Color.red(pixel) - Color.blue(pixel) > 0x50;
	}

	@Test
	public void productTilesLieWhereTheProjectionPutsTheirAreaAndOnlyWhileOwned() throws Exception {
		// A warning box of the stand-in's data in Kansas, stored as the product of an earlier paid session.
		AppPreferences.putStringPref("overlaywarnings", "mapSevereOvlyProduct");
		AppPreferences.putStringPref("%s,warnings", "mapOvlyParmsFormat");
		AppPreferences.commitPrefs();
		String kansas = "{\"isModal\":false,\"mapCenterLat\":38750000,\"mapCenterLon\":-99150000,\"mapZoom\":9}";
		WDTMapActivity unpaid = openMap(kansas);
		// The box's north-west corner is projected to screen pixels so the border can be checked
		// at offsets from it.
		Point northWest = unpaid.mapView.getProjection().toPixels(new GeoPoint(38900000, -99400000), null);
		// A shower north of the box, on the tile of its north-west corner, shows once that tile is in.
		Point shower = unpaid.mapView.getProjection().toPixels(new GeoPoint(39050000, -99400000), null);
		// Waiting for the shower shows the corner's tile has loaded, so a missing border below
		// means the product was not drawn, not that the tile was still loading.
		assertTrue(waitFor(() -> radarAt(unpaid.mapView, shower.x, shower.y)));
		assertFalse(warningBorderAt(render(unpaid.mapView), northWest, 6, 6));

		// Overlays become owned through the store's trial, and the format pref is written again
		// before the second map opens.
		StoreManager.getInstance().load();
		startTrial(".prod.mapoverlays");
		AppPreferences.putStringPref("%s,warnings", "mapOvlyParmsFormat");
		AppPreferences.commitPrefs();
		WDTMapActivity map = openMap(kansas);
		Point southEast = map.mapView.getProjection().toPixels(new GeoPoint(38600000, -98900000), null);
		// The border is found 6 px inside both the north-west and the south-east corners, but not
		// 10 px outside either, so the tiles line up with the projected box.
		assertTrue(waitFor(() -> warningBorderAt(render(map.mapView), northWest, 6, 6)));
		Bitmap drawn = render(map.mapView);
		assertTrue(warningBorderAt(drawn, southEast, -6, -6));
		assertFalse(warningBorderAt(drawn, northWest, -10, -10));
		assertFalse(warningBorderAt(drawn, southEast, 10, 10));
	}

	@Test
	public void layersPanelPicksAnotherProductOnceOverlaysAreOwnedElseOpensTheStore() throws Exception {
		String kansas = "{\"isModal\":true,\"mapCenterLat\":38750000,\"mapCenterLon\":-99150000,\"mapZoom\":9}";
		WDTMapActivity unpaid = openMap(kansas);
		// Without overlays owned, Layers opens the store at the overlays SKU and leaves the panel
		// hidden.
		unpaid.findViewById(R.id.layersButton).performClick();
		Intent store = shadowOf(unpaid).getNextStartedActivity();
		assertEquals(WDTStoreActivity.class.getName(), store.getComponent().getClassName());
		assertEquals(".prod.mapoverlays", store.getStringExtra("initialSku"));
		assertEquals(View.GONE, unpaid.findViewById(R.id.overlaysListPanel).getVisibility());

		StoreManager.getInstance().load();
		startTrial(".prod.mapoverlays");
		WDTMapActivity map = openMap(kansas);
		int x = map.mapView.getWidth() / 2;
		int y = map.mapView.getHeight() / 2;
		// The centre pixel is saved before a product is picked, to detect the change afterwards.
		int plain = render(map.mapView).getPixel(x, y);
		map.findViewById(R.id.layersButton).performClick();
		assertEquals(View.VISIBLE, map.overlaysPanel.getVisibility());
		WDTWeatherOverlaysListView list = (WDTWeatherOverlaysListView) map.findViewById(R.id.weatherOverlaysList);
		// Item 2 is "Warnings"; picking it shows its legend and redraws the centre.
		list.performItemClick(null, 2, 2);
		assertEquals("Warnings", list.getAdapter().getItem(2));
		assertNotNull(map.legendView.getDrawable());
		assertEquals(View.VISIBLE, map.legendView.getVisibility());
		assertTrue(waitFor(() -> render(map.mapView).getPixel(x, y) != plain));
	}

	@Test
	public void settingsSwitchToCloudsAndShowTheLegendAndTheDialogKeepsThem() throws Exception {
		WDTMapActivity map = openMap("{\"isModal\":true,\"mapCenterLat\":35220000,\"mapCenterLon\":-97440000,\"mapZoom\":8}");
		int x = map.mapView.getWidth() / 2;
		int y = map.mapView.getHeight() / 2;
		// Radar has to show before the switch, so the cloud check below tells the two layers
		// apart.
		assertTrue(waitFor(() -> radarAt(map.mapView, x, y)));
		map.findViewById(R.id.infoButton).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		((RadioButton) settings.findViewById(R.id.clouds)).performClick();
		((RadioButton) settings.findViewById(R.id.showAlertLegend)).performClick();
		assertEquals(View.VISIBLE, map.legendView.getVisibility());
		settings.findViewById(R.id.dismissButton).performClick();
		assertFalse(settings.isShowing());
		assertTrue(waitFor(() -> cloudsAt(map.mapView, x, y)));

		map.findViewById(R.id.infoButton).performClick();
		// Info shows the same dialog object again, and both choices are still checked.
		assertTrue(settings.isShowing());
		assertTrue(((RadioButton) settings.findViewById(R.id.clouds)).isChecked());
		assertTrue(((RadioButton) settings.findViewById(R.id.showAlertLegend)).isChecked());
	}

	@Test
	public void findMeCentresOnTheDevicesLocation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Permission and GPS are granted first so locate can receive the simulated reading.
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		WDTMapActivity map = openMap("{\"isModal\":true,\"mapCenterLat\":35220000,\"mapCenterLon\":-97440000,\"mapZoom\":8}");
		map.findViewById(R.id.locateButton).performClick();
		shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 36.15, -95.99));
		// Two 50 ms rounds let the map move to the reading, which is then checked to within 20
		// microdegrees.
		idle(100);
		assertEquals(36150000, map.mapView.getMapCenter().getLatitudeE6(), 20);
		assertEquals(-95990000, map.mapView.getMapCenter().getLongitudeE6(), 20);
	}

	@Test
	public void shareOffersAScreenshotOrSaysThereIsNoStorage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WDTMapActivity map = openMap("{\"isModal\":true}");
		map.findViewById(R.id.shareButton).performClick();
		// Until storage is mounted, share shows the no-storage message.
		assertEquals(app.getString(R.string.dialogMsgNoExternalStorage),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

		// A device whose storage is mounted when the app starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// DisplayUtils is set up as at app start before share is tapped again.
		DisplayUtils.init((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
		map.findViewById(R.id.shareButton).performClick();
		Intent chooser = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, whose stream must be a file that decodes as a bitmap.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Current radar from Weather.", send.getStringExtra(Intent.EXTRA_TEXT));
		File screenshot = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		byte[] png = Files.readAllBytes(screenshot.toPath());
		assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
	}

	@Test
	public void radarServerOutOfReachShowsTheServerErrorDialog() throws Exception {
		// Binding port 0 gets a free port; closing it leaves a port with nothing listening, so
		// proxied connections to it fail.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		openMap("{\"isModal\":true}");
		// All shown dialogs are searched, not only the latest; String.valueOf turns a missing
		// message into "null" instead of failing.
		assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
				&& "Server could not be reached at this time, please try again later."
						.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))));
	}
}
