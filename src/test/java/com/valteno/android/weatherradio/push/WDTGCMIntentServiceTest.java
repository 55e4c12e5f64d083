/*
 * Runs the push path end to end in Robolectric. Each broadcast is sent, the main looper is idled
 * so the app's receiver runs, and the intent service it starts is built and fed each start intent
 * by hand. setUp loads the store, settles the location sync and saves one location, whose encoded
 * tile the payloads carry. The tests then check one outcome each: the token the server holds, a
 * dialog when the app-state service exists, a notification when it does not, or a dropped message.
 */
package com.valteno.android.weatherradio.push;

import static com.valteno.android.SidebarItems.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.AppTest;
import com.valteno.android.AppTestState;
import com.valteno.android.common.application.WDTApplicationStateService;
import com.valteno.android.common.locationAndSearch.LlgCoordinates;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.common.networking.DeviceRegistration;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.alerts.WDTLocationAlertsActivity;
import com.valteno.android.weatherradio.media.alerts.WDTMediaAlertsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.PushEndpoints;
import unnamed.AppIntents;
import unnamed.AppPreferences;

/** Push: registration with the server stand-in, and messages delivered the way GCM delivers them. */
public class WDTGCMIntentServiceTest extends AppTest {
	private Application app;
	/**
	 * Built on the first start intent for the GCM service and reused for later ones; tearDown
	 * destroys it.
	 */
	private ServiceController<WDTGCMIntentService> service;
	/**
	 * The saved location's encoded tile; payloads carry it so that a message maps back to "Norman,
	 * OK".
	 */
	private String tile;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The store as the app loads it: the config's startup trial (.prod.pushnotifications) enables push.
		StoreManager.getInstance().load();
		// With push the app syncs its saved locations with the server, which replaces them.
		AppTestState.settle();
		// The location is added after settle, so the server sync that replaces saved locations has
		// already run and does not drop it.
		WDTLocation home = new WDTLocation();
		home.setLocationName("Norman, OK");
		home.setLatitude(35.22f);
		home.setLongitude(-97.44f);
		AppPreferences.addLocation(home);
		AppPreferences.commitPrefs();
		tile = LlgCoordinates.encodeLocation(home);
		// The device plays the app's sounds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(700, 0));
	}

	@After
	public void tearDown() throws Exception {
		if (service != null) {
			service.destroy();
		}
	}

	/**
	 * Polls for about 30 seconds (300 rounds of 100 ms) and idles the main looper before each
	 * check. Any non-null result other than Boolean.FALSE ends the wait, so the helper serves both
	 * value lookups and boolean conditions. A null return means it timed out.
	 */
	private static <T> T waitFor(Callable<T> check) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = check.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** Lets the GCM receiver's broadcasts through, and runs the intent service they start, as the system does. */
	private void runGcmService() {
		// Idling first lets the queued broadcast reach the app's receiver, which is what starts
		// the service.
		shadowOf(Looper.getMainLooper()).idle();
		// Draining the started services also consumes any that are not the GCM service, so those
		// never run.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			if (WDTGCMIntentService.class.getName().equals(started.getComponent().getClassName())) {
				if (service == null) {
					service = Robolectric.buildService(WDTGCMIntentService.class, started).create();
				}
				service.withIntent(started).startCommand(0, 1);
			}
		}
	}

	/**
	 * Sends one broadcast with a single string extra, then runs the GCM service starts it caused
	 * before returning, so callers can check results right away.
	 */
	private void deliver(String action, String extra, String value) {
		Intent intent = new Intent(action).setPackage(app.getPackageName()).addCategory(app.getPackageName());
		app.sendBroadcast(intent.putExtra(extra, value));
		runGcmService();
	}

	private void push(String payload) {
		deliver("com.google.android.c2dm.intent.RECEIVE", "payload", payload);
	}

	/**
	 * Fields are pasted in raw and must already be quoted JSON pairs: alert("111.aiff",
	 * "\"body\":\"Hi\"") gives {"aps":{"sound":"111.aiff","alert":{"body":"Hi"}}}.
	 */
	private String alert(String sound, String fields) {
		return "{\"aps\":{\"sound\":\"" + sound + "\",\"alert\":{" + fields + "}}}";
	}

	/**
	 * Waits for an activity start of the given class, consuming and skipping starts of other
	 * classes; it returns null if none comes before the wait ends.
	 */
	private Intent started(final Class<?> type) throws Exception {
		return waitFor(() -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
				next = shadowOf(app).getNextStartedActivity();
			}
			return next;
		});
	}

	@Test
	public void theTrialRegistersForPushAndTheTokenReachesTheServer() throws Exception {
		// Checks that the store loaded in setUp turned push on, before looking for the
		// registration that follows from it.
		assertTrue(StoreManager.getInstance().isPushEnabled());
		// Runs any GCM service starts queued so far, so the registration can reach the server.
		runGcmService();
		final String deviceId = DeviceRegistration.getDeviceId();
		// Polled until the server holds a token for this package and device; that token must equal
		// the id the app saved under gcmRegId.
		String token = waitFor(() -> PushEndpoints.tokenOf(app.getPackageName(), deviceId));
		assertEquals(AppPreferences.getStringPref("gcmRegId"), token);

		// GCM hands out a new id: the server's token is updated.
		deliver("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "100000000001:renewed");
		// assertNotNull works here because waitFor keeps polling on false and returns null only on
		// timeout.
		assertNotNull(waitFor(() -> "100000000001:renewed".equals(PushEndpoints.tokenOf(app.getPackageName(), deviceId))));
	}

	@Test
	public void aMessageInFrontShowsTheDialogWithItsSoundAndViewOpensTheLocationsAlerts() throws Exception {
		// The tests that create the app-state service before pushing get a dialog; the
		// notification test does not create it.
		Robolectric.buildService(WDTApplicationStateService.class).create();
		push(alert("111.aiff", "\"body\":\"Tornado Warning for Cleveland County\",\"type\":\"TOW\",\"alertid\":\"A1\",\"tile\":\"" + tile + "\",\"action-loc-key\":\"View\""));
		Intent dialogIntent = started(WDTPushDialogActivity.class);

		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// The listener is set before the dialog is built so the player it creates is captured;
		// players.get(0) is that first player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ActivityController<WDTPushDialogActivity> controller = Robolectric.buildActivity(WDTPushDialogActivity.class, dialogIntent).setup();
		Activity dialog = controller.get();
		assertEquals("Tornado Warning for Cleveland County", text(dialog, R.id.message));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		// The payload's sound name selects the raw resource that the dialog starts playing.
		assertEquals(R.raw.a11, shadowOf(players.get(0)).getSourceResId());

		assertEquals("View", text(dialog, R.id.positiveButton));
		dialog.findViewById(R.id.positiveButton).performClick();
		// View starts the location alerts for the saved location whose tile the payload carried,
		// with alert id A1 as the detail to show.
		Intent alerts = shadowOf(dialog).getNextStartedActivity();
		assertEquals(WDTLocationAlertsActivity.class.getName(), alerts.getComponent().getClassName());
		assertEquals("Norman, OK", ((WDTLocation) alerts.getParcelableExtra(AppIntents.qualify("location"))).getLocationName());
		assertEquals("A1", alerts.getStringExtra(AppIntents.qualify("viewDetail")));
		// The alerts screen coming up pauses the dialog, which closes it.
		controller.pause();
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void aMessageBehindPostsANotificationWhoseTapOpensTheAlerts() throws Exception {
		push(alert("222.aiff", "\"body\":\"Flash Flood Warning\",\"type\":\"FFW\",\"alertid\":\"A2\",\"tile\":\"" + tile + "\""));
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// waitFor polls until a notification is posted under id 0.
		Notification notification = waitFor(() -> shadowOf(manager).getNotification(0));
		assertEquals("Flash Flood Warning", shadowOf(notification).getContentText());
		assertEquals("android.resource://" + app.getPackageName() + "/raw/a22", notification.sound.toString());
		// The pending intent's saved intent is what a tap would start.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(WDTLocationAlertsActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("Norman, OK", ((WDTLocation) tap.getParcelableExtra(AppIntents.qualify("location"))).getLocationName());

		// A second message replaces it with a count.
		push(alert("222.aiff", "\"body\":\"Flood Advisory\",\"type\":\"FLA\",\"alertid\":\"A3\",\"tile\":\"" + tile + "\""));
		// A post under the same id 0 replaces the first notification, and its text becomes the
		// count of alerts so far.
		assertNotNull(waitFor(() -> "Multiple weather alerts (2)".equals(shadowOf(shadowOf(manager).getNotification(0)).getContentText())));
	}

	@Test
	public void aStationMessageOpensTheStationAlertsWithItsTextAndAnotherAlertOpensOnATap() throws Exception {
		Robolectric.buildService(WDTApplicationStateService.class).create();
		// This payload has no tile; its Read button opens the station alerts screen with alert id
		// 9101 as the detail.
		push(alert("qqq.aiff", "\"body\":\"School delays\",\"type\":\"qqq\",\"alertid\":\"9101\",\"action-loc-key\":\"Read\""));
		Activity dialog = Robolectric.buildActivity(WDTPushDialogActivity.class, started(WDTPushDialogActivity.class)).setup().get();
		dialog.findViewById(R.id.positiveButton).performClick();
		Intent stationAlerts = shadowOf(dialog).getNextStartedActivity();
		assertEquals("9101", stationAlerts.getStringExtra(AppIntents.qualify("viewDetail")));

		final Activity screen = Robolectric.buildActivity(WDTMediaAlertsActivity.class, stationAlerts).setup().get();
		// The detail text arrives asynchronously, so it is polled before the headline and sign-off
		// are checked.
		assertNotNull(waitFor(() -> text(screen, R.id.mainAlertDetail).contains("Buses run two hours behind")));
		assertEquals("School delays on Tuesday", text(screen, R.id.mainAlertMessage));
		assertTrue(text(screen, R.id.mainAlertDetail).endsWith("WX001 Weather Desk"));

		ListView list = ((WDTMediaAlertsActivity) screen).getListView();
		assertEquals(3, list.getAdapter().getCount());
		// Clicking position 2 switches the shown alert without leaving the screen; its detail is
		// polled again while it loads.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals("Power outages on the east side", text(screen, R.id.mainAlertMessage));
		assertNotNull(waitFor(() -> text(screen, R.id.mainAlertDetail).endsWith("not to the station.")));
	}

	@Test
	public void aMessageWithoutABodyIsDroppedAndOneWithOnlyABodyShowsItInTheDialog() throws Exception {
		Robolectric.buildService(WDTApplicationStateService.class).create();
		// This message has no body, so it must produce neither a dialog nor a notification.
		push(alert("111.aiff", "\"type\":\"TOW\",\"alertid\":\"A4\",\"tile\":\"" + tile + "\""));
		push("{\"aps\":{\"alert\":{\"body\":\"Severe weather nearby\"}}}");
		Intent dialogIntent = started(WDTPushDialogActivity.class);
		// The first message, handled before the second, showed nothing.
		assertTrue(dialogIntent.getStringExtra(AppIntents.qualify("pushPayload")).contains("Severe weather nearby"));
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

		Activity dialog = Robolectric.buildActivity(WDTPushDialogActivity.class, dialogIntent).setup().get();
		assertEquals("Severe weather nearby", text(dialog, R.id.message));
		// Without action-loc-key the positive button has empty text, and the negative button then
		// dismisses the dialog.
		assertEquals("", text(dialog, R.id.positiveButton));
		dialog.findViewById(R.id.negativeButton).performClick();
		assertTrue(dialog.isFinishing());
	}
}
