package com.valteno.android.weatherradio.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.common.locationAndSearch.LlgCoordinates;
import com.valteno.android.common.locationAndSearch.TargetPhoneLocationManager;
import com.valteno.android.common.networking.DeviceRegistration;
import com.valteno.android.common.networking.ServiceUrls;
import com.valteno.android.common.networking.WebRequest;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.alerts.WDTLocationAlertsActivity;
import com.valteno.android.weatherradio.media.alerts.WDTMediaAlertsActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.AlertsManager;
import unnamed.ResourceUtils;
import unnamed.Strings;

/**
 * Handles received push messages (showing a dialog when the app is active, a notification otherwise)
 * and GCM registration.
 */
public class WDTGCMIntentService extends GCMBaseIntentService {
	
	/**
	 * The counter is static, so it counts across messages until resetNotificationCount is called.
	 */
	private static int notificationCount = 0;
	/**
	 * This flag allows only one foreground dialog at a time; the dialog clears it when it is
	 * dismissed.
	 */
	private static boolean pushDialogShown = false;
	
	public WDTGCMIntentService() {
		super("WDTGCMIntentService");
	}

	/**
	 * Gets the appropriate activity intent based on the payload contained in the notification.
	 * @param context - Context used to build the intent
	 * @param payload - Notification payload received
	 * @return - Intent to the appropriate alerts activity
	 */
	public static Intent buildAlertIntent(final Context context, final JSONObject payload) {
		Intent alertIntent;
		JSONObject aps = payload.optJSONObject("aps");
		// This assumes the payload has "aps" and "alert" objects; without them this line or the
		// next throws NullPointerException.
		JSONObject alert = aps.optJSONObject("alert");
		String sound = aps.optString("sound");
		String alertType = alert.optString("type");
		
		// media alerts are marked by the "qqq" sound or type
		if (sound.equals("qqq.aiff") || alertType.equals("qqq")) {
			// The detail extra carries the alert id, which the media alerts activity opens
			// directly.
			String alertId = payload.optJSONObject("aps").optJSONObject("alert").optString("alertid");

			alertIntent = new Intent(context, WDTMediaAlertsActivity.class);
			String stringBase = WDTBaseApplication.getInstance().getPackageName();
			alertIntent.putExtra(stringBase + ".viewDetail", alertId);
			alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		else {
			alertIntent = buildLocationIntent(context, payload);
		}

		return alertIntent;
	}
	
	public static void resetNotificationCount() {
		notificationCount = 0;
	}
	
	/**
	 * Builds an intent to launch the alerts activity (for a specific location).
	 * @param context - Context used to build the intent
	 * @param payload - Notification payload received
	 * @return - Intent to the appropriate alerts activity
	 */
	private static Intent buildLocationIntent(final Context context, final JSONObject payload) {
		JSONObject aps = payload.optJSONObject("aps");
		JSONObject alert = aps.optJSONObject("alert");		
		String alertId = alert.optString("alertid");
		String tileCode = alert.optString("tile");
		final WDTLocation locationForNotification = getLocationForTileCode(tileCode);
		
		// build the intent
		Intent alertIntent = new Intent(context, WDTLocationAlertsActivity.class);
		
		String stringBase = WDTBaseApplication.getInstance().getPackageName();
		String locName = locationForNotification.getLocationName();
		// Locations made up from a tile code are named "Current Location", so this flag is also
		// true for those.
		boolean isCurrentLocation = locName.equals("Current Location");
		
		alertIntent.putExtra(stringBase + ".location", locationForNotification);
		alertIntent.putExtra(stringBase + ".isCurrentLocation", isCurrentLocation);
		alertIntent.putExtra(stringBase + ".viewDetail", alertId);
		alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return alertIntent;
	}

	private static WDTLocation getLocationForTileCode(String tileCode) {
		// Check the saved locations and see if any are in the tile (the last match wins)
		WDTLocation matchingLocation = null;
		// Every saved location is compared, so when several share the tile the last one wins.
		final ArrayList<WDTLocation> savedLocations = (ArrayList<WDTLocation>) AppPreferences.getSavedLocations();
		for (final WDTLocation savedLoc : savedLocations) {
			String savedLocTileCode = LlgCoordinates.encodeLocation(savedLoc);
			if (savedLocTileCode.equals(tileCode)) {
				Log.d("WDTPushAlertDebug", "Push alert received for tile " + savedLocTileCode);
				matchingLocation = savedLoc;
			}
		}

		if (matchingLocation == null) {
			// It is possible this is a push for a location within the tile but not a saved location, so lets just
			// make up a location that maps to the tile.
			float tileLat = (float)LlgCoordinates.parseLatitude(tileCode);
			float tileLon = (float)LlgCoordinates.parseLongitude(tileCode);

			WDTLocation pushLocation = new WDTLocation();
			pushLocation.setLocationName("Current Location");
			pushLocation.setLatitude(tileLat);
			pushLocation.setLongitude(tileLon);
			pushLocation.markLbs();
			
			matchingLocation = pushLocation;
		}
		
		return matchingLocation;
	}
	
	public static void resetPushDialogFlag() {
		pushDialogShown = false;
	}

	/**
	 * A well formed alert body is required for the app to be able to do something with a push notification
	 * @param payload - Notification payload received
	 * @return Flag to indicate if the given payload is acceptable or not
	 */
	private static boolean hasValidAlertBody(String payload) {
		// A well formed alert body is required for the app to be able to do something with a push notification
		boolean bodyIsValid = false;
		// Any failure, including bad JSON, yields false, so the push is dropped without a
		// notification or dialog.
		boolean payloadIsValid = Strings.isValid(payload);
		if (payloadIsValid) {
			try {
				JSONObject payloadObject = new JSONObject(payload);
				JSONObject aps = payloadObject.optJSONObject("aps");
				
				if (aps != null) {
					JSONObject alert = aps.optJSONObject("alert");
					
					if (alert != null) {
						String body = alert.optString("body");
						bodyIsValid = Strings.isValid(body);
					}
				}
			}
			catch (JSONException ex) {
			}
		}
		
		return bodyIsValid;
	}

	// Handles a received push message
	@Override
	protected final void onMessage(final Context context, final Intent intent) {
		final String payload = intent.getStringExtra("payload");
		
		if (hasValidAlertBody(payload)) {
			
			// Refresh location info
			TargetPhoneLocationManager.getInstance().refreshLocations();
			
			// Sync up the alerts
			AlertsManager.getInstance().refreshAll();
			
			// The store and MAS are restarted only when the store is not initialized, since a push
			// can wake the process after shutdown.
			if (!StoreManager.isInitialized()) {
				// Start MAS back up in case it was shut down
				WDTBaseApplication.getInstance().resumeMasIfRunning();

				StoreManager.getInstance().load();
			}
			
			// The dialog is used only when the app is active and no dialog is already up;
			// otherwise a notification is posted.
			if (WDTBaseApplication.getInstance().isActive() && !pushDialogShown) {
				// Are in the foreground so use the dialog instead of a notification
				Intent dialogIntent = new Intent();
				String stringBase = WDTBaseApplication.getInstance().getPackageName();
				dialogIntent.putExtra(stringBase + ".pushPayload", payload);
				dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				dialogIntent.setClass(context, WDTPushDialogActivity.class);
				context.startActivity(dialogIntent);
				pushDialogShown = true;
			}
			else {
				// Icon shown in the status bar
				final int statusBarIconId = ResourceUtils.drawableId("appicon_statusbar");
				try {
					// Read the JSON message to figure out where to route the app and which sound
					// the message should play.
					JSONObject payloadObject = new JSONObject(payload);
					final JSONObject aps = payloadObject.optJSONObject("aps");
					JSONObject alert = aps.optJSONObject("alert");
					
					final String sound = aps.optString("sound");
		
					final Intent alertIntent = buildAlertIntent(context, payloadObject);

					// if you were not able to create an intent for WDTLocationAlerts or WDTMediaAlerts (usually a payload without alert information),
					// simply do not have a notification show up but act on the other payload information (currently being done by calling AlertsManager.getInstance().refreshAll() above)
					if (alertIntent != null) {

						// FLAG_UPDATE_CURRENT with request code 0 swaps the extras of the one
						// pending intent, so tapping opens the newest alert.
						PendingIntent contentIntent = PendingIntent.getActivity(context, 0, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						
						NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

						// status bar notification
						Notification notification = new Notification(statusBarIconId, "Weather Alert", System.currentTimeMillis());

						// choose sound
						Uri soundUri = null;
						if (sound != null) {

							// remove suffix
							int idx = sound.lastIndexOf(".");
							// The extension is stripped to match a raw resource name; "111.aiff"
							// becomes "111", which is then renamed to "a11".
							String soundName = idx != -1 ? sound.substring(0, idx) : sound;
							// correct it the sound is 111
							if (soundName.equals("111")) {
								soundName = "a11";
							}
							// correct it the sound is 222
							if (soundName.equals("222")) {
								soundName = "a22";
							}
							soundUri = Uri.parse("android.resource://" + WDTBaseApplication.getInstance().getPackageName() + "/raw/" + soundName);
						}
						// set sound
						notification.sound = soundUri;
						// increment notification count
						notificationCount++;
						// The number sets the badge and, when above 1, switches the text to a
						// summary such as "Multiple weather alerts (3)".
						notification.number = notificationCount;
						// FLAG_AUTO_CANCEL: clear the notification once it has been clicked
						notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

						// Pattern in ms: wait 0, vibrate 100, pause 200, vibrate 300.
						long vibrate[] = {0,100,200,300};
						notification.vibrate = vibrate;
						
						String body = alert.optString("body");
						if (notification.number > 1) {
							body = String.format("Multiple weather alerts (%d)", notification.number);
						}
						notification.setLatestEventInfo(context, ResourceUtils.getStringByName("appName"), body, contentIntent);
						// A fixed id of 0 means each alert replaces the previous notification
						// instead of adding one.
						notificationManager.notify(0, notification);
					}

				}
				catch (JSONException ex) {
					// Ignore because this is a malformed payload
				}
			}
		}
	}

	// Handles a new GCM registration id
	@Override
	protected final void onRegistered(Context context, String registrationId) {

		// A null value here means no id was ever stored, which selects the register path below
		// instead of update.
		String existingRegId = AppPreferences.getStringPref("gcmRegId");
		
		// Store a changed registration id
		if (!registrationId.equals(existingRegId)) {
			AppPreferences.putStringPref(registrationId, "gcmRegId");
			AppPreferences.commitPrefs();
		}
		
		// Register with the server, or update the token if one was stored before
		if (!registrationId.equals(existingRegId)) {
			// This call will let the WDT server know about the device so pushes
			// can be sent.
			PushTokenCallback ptc = new PushTokenCallback(this);
			
			if (existingRegId == null) {
				// Register
				String appId = WDTBaseApplication.getInstance().getPackageName();
				String deviceId = DeviceRegistration.getEncodedDeviceId();
				ptc.registrationId = registrationId;
				// Registration goes through the callback, which finishes device registration only
				// on a 200 response with a body.
				String request = String.format("%s/handleRegisterPhoneByAppIdToken?appId=%s&token=%s&uuid=%s", ServiceUrls.masUrl, appId, registrationId, deviceId); 
				WebRequest webRequest = new WebRequest(request);
				// The extra string tells PushTokenCallback which request the response belongs to.
				webRequest.setExtra("deregisterDeviceIds");
				webRequest.execute(ptc);
			}
			else {
				// Update
				String deviceId = DeviceRegistration.getEncodedDeviceId();
				String appId = WDTBaseApplication.getInstance().getPackageName();
				String gcmDeviceToken = DeviceRegistration.getGcmRegId();
				String request = String.format("%s/updatePhoneApplicationToken?rpn=%s&app_id=%s&token=%s", ServiceUrls.masUrl, deviceId, appId, gcmDeviceToken);
				WebRequest webRequest = new WebRequest(request);
				webRequest.setExtra("updateToken");
				webRequest.execute(ptc);
			}
		}
	}
}
