/*
 * Tracks which in-app store products the app has unlocked and turns them into feature flags. A
 * single instance holds storeState, a map with an "enabledSKUs" list and a "trialsAvailable" list
 * of maps carrying "SKU" and sometimes "endDate". enableProduct, addTrial and expireTrials copy
 * those lists, edit the copies, put them back and call refreshState. refreshState saves the map to
 * preferences, reloads bundle definitions from the StoreBundles plist asset, recomputes the
 * alerts, push, voice audio, map overlay, ads and location-limit flags, and starts or stops the
 * alert service. Unlocks come from billing requests, signed purchase data or partner codes
 * redeemed over the web, and each result is posted to the handler given to setCompletedHandler and
 * broadcast as a "purchaseStatus" int.
 */
package com.valteno.android.common.store;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.locationAndSearch.TargetPhoneLocationManager;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.common.networking.DeviceRegistration;
import com.valteno.android.common.networking.ResponseListener;
import com.valteno.android.common.networking.ServiceUrls;
import com.valteno.android.common.networking.WebRequest;
import com.valteno.android.weatherradio.alerts.AlertTypeFilter;
import com.valteno.android.weatherradio.store.WDTStoreActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.MediaConfig;
import unnamed.AppConfig;
import unnamed.BuildExpiry;
import unnamed.TimeUtils;
import unnamed.AssetLoader;
import unnamed.AppIntents;
import unnamed.UiUtils;
import unnamed.ResourceUtils;
import unnamed.Strings;
import unnamed.ForecastParser;
import unnamed.BillingService;

public final class StoreManager implements ResponseListener {

	/**
	 * Set false by the constructor and true only at the end of load, so isInitialized reports
	 * whether storeState has been built.
	 */
	private static boolean initialized = false;

	/**
	 * Created lazily by getInstance and reused for the life of the process.
	 */
	private static StoreManager instance;
	private BillingService billingService;
	private Context context;

	//from store
	private ArrayList storeProducts;

	//each entry has bundleID, includedSKUs, incompatibleBundles
	private ArrayList bundles;

	//holds the enabledSKUs and trialsAvailable lists
	private HashMap storeState = null;

	/**
	 * Pending broadcast last built by scheduleTrialExpiryAlarm; enableProduct cancels its alarm
	 * and clears it.
	 */
	private PendingIntent expiryIntent;

	/**
	 * Set by refreshState and used as the device registration period when alerts are on.
	 */
	private long trialLength;
	private boolean alertsEnabled = false;
	private boolean pushEnabled = false;
	private boolean backgroundTracking = false;
	private boolean voiceAudioEnabled = false;
	private boolean mapOverlaysEnabled = false;
	/**
	 * Stays true until refreshState finds access to the removeads product or its trial.
	 */
	private boolean adsEnabled = true;
	/**
	 * Ranges from 1 to 5 and is recomputed on each refreshState.
	 */
	private int maxLocations;

	/*
	 * Used to pass the store result status back to the
	 * calling application
	 */
	private Handler handler;
	
	Activity activity;

	/**
	 * Prefixes a SKU with the lowercased package name unless it already starts with it, so a
	 * second call changes nothing. For example, with package "com.example.app", ".prod.removeads"
	 * becomes "com.example.app.prod.removeads". A null SKU is returned as null.
	 */
	public static String prefixPackageName(final String inSKU) {
		String returnSKU = inSKU;
		if (inSKU != null) {
			String packageName = WDTBaseApplication.getInstance().getPackageName();
			packageName = packageName.toLowerCase(Locale.US);
			if (!inSKU.startsWith(packageName)) {
				returnSKU = packageName + inSKU;
			}
		}
		return returnSKU;
	}

    /**
     * Opens the store screen at an initial SKU with the sidebar hidden; overridePendingTransition
     * must come after startActivity so the store's animations apply to that launch.
     */
    public static void openStore(Activity activity, String initSKU) {
        Intent intent = new Intent(activity, WDTStoreActivity.class);
        intent.putExtra("initialSku", initSKU);
        intent.putExtra("nosidebar", true);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_store_open, R.anim.activity_store_no_animation);
    }
	
	/**
	 * Applies the "OUTPUT" object of a valid redeem reply. optString returns "" for a missing key,
	 * so the station is switched only when STATIONID is present and non-empty.
	 */
	private void enableFeatures(JSONObject output) {
		JSONArray features = output.optJSONArray("FEATURES");
		String stationID = output.optString("STATIONID");

		if( ! stationID.equals("") )
			MediaConfig.switchStation( stationID );
		
		if (features != null) {
			for (int i = 0; i < features.length(); i++) {
				String SKU = features.optString(i);
				
				// Rewrites ids into the ".prod." form the rest of this class matches on, so
				// "x.product.location.3" becomes "x.prod.location.3".
				SKU = SKU.replace( ".product." , ".prod." );
				
				WDTBaseApplication.logDebug("Enable feature: " + SKU);
				SKU = prefixPackageName(SKU);
				enableProduct(SKU);
				// Each unlocked feature is reported to the handler on its own, as a PURCHASED
				// PurchaseInfo with what 0.
				if (handler != null) {
					PurchaseInfo purchaseInfo = new PurchaseInfo(
												PurchaseState.PURCHASED,
												null,
												SKU,
												null,
												0L,
												null);
					Message msg = Message.obtain(handler,
							0,
							purchaseInfo);
					msg.sendToTarget();
				}
			}
		}
	}

	/**
	 * Handles both WebRequest callbacks. With a null body, as onRequestComplete passes, nothing is
	 * parsed, error stays false and status 2 is broadcast.
	 */
	private void handleRedeemResponse(WebRequest request, byte[] resp) {
		boolean error = false;
		// Hides the progress indicator that redeemCode showed.
		WDTBaseApplication.getInstance();
		WDTBaseApplication.hideProgress();
                
		// Only a 200 reply with a body is parsed.
		if (request.getResponseCode() == 200 && resp != null) {
		    try {
		        StringBuilder errString = new StringBuilder("");
			String response = new String(resp);
		        JSONObject json = new JSONObject(response);
		        JSONObject output = json.optJSONObject("OUTPUT");
		        if (output != null) {
		    		String status = output.optString("STATUS");
		    		// VALID unlocks the features, and INVALID or EXPIRED sets an error message.
		    		// Any other status, or an empty one, leaves error false.
		    		if( Strings.isValid( status ) ) {
		    			if(status.equalsIgnoreCase("VALID")){
		    				enableFeatures(output);
		    			}
		    			else if(status.equalsIgnoreCase("INVALID")){
		    				errString.append("The partner code you entered is invalid.");
		    				error = true;
		    			}
		    			else if(status.equalsIgnoreCase("EXPIRED")){
		    				errString.append("The partner code you entered has expired.");			
		    				error = true;
		    			}
		    		}
		        }
		        else {
		        	errString.append("The partner code you entered is invalid.");
		        	error = true;
		        }
		        
		        // Errors reach the handler as a String in obj, while successes carry a
		        // PurchaseInfo, so the handler must check the type of obj.
		        if( error && handler != null ) {
		        	Message.obtain(handler, 0, errString.toString()).sendToTarget();
		        }
		    	  
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
		}
		
		// purchaseStatus values used in this class: 1 once a request is under way, 2 when it is
		// done and 3 on failure.
		if(error)
			AppIntents.broadcastInt("purchaseStatus", 3);
		else
			AppIntents.broadcastInt("purchaseStatus", 2);
	}

	@Override
	public void onResponseReceived(WebRequest request, byte[] response) {
		handleRedeemResponse(request, response);
	}

	@Override
	public void onRequestComplete(WebRequest request) {
		handleRedeemResponse(request, null);
	}

	/**
	 * Leaves storeState null, so load must run after getInstance before anything reads state.
	 * storeProducts starts from the application's list until load replaces it from config.
	 */
	private StoreManager() {
		initialized = false;
		storeState = null;
		WDTBaseApplication app = WDTBaseApplication.getInstance();
		storeProducts = app.getStoreProducts();
	}

	/**
	 * Returns the singleton instance of the store manager, creating it on
	 * first use.
	 * 
	 * @return Instance of the store manager.
	 */
	public static StoreManager getInstance() {
		if( StoreManager.instance == null ) {
			StoreManager.instance = new StoreManager();
		}

		return StoreManager.instance;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Both billingService and context must be set through setBillingService. Otherwise this logs,
	 * shows an error dialog and returns false, and the calling billing method does nothing more.
	 */
	private boolean isBillingReady() {
		if (this.billingService == null || this.context == null) {
			WDTBaseApplication.logError("WDTStoreManager", "BillingHelper not fully instantiated");
			UiUtils.showDialogActivity("Error", "Billing not instantiated");
			return false;
		}
		return true;
	}

	/**
	 * Queries the billing service to determine if In App Billing is
	 * supported.
	 * 
	 * @return true if the billing service reports it is supported
	 */
	private boolean isBillingSupported() {
		// Sends CHECK_BILLING_SUPPORTED and returns true only for RESULT_OK. In this class it is
		// called only to add detail to RemoteException logs.
		if (isBillingReady()) {

			Bundle request = createRequestBundle("CHECK_BILLING_SUPPORTED");

			if (billingService != null) {
				try {
					Bundle result = billingService.sendBillingRequest(request);
					// RESPONSE_CODE is read as an Integer and mapped through
					// BillingResponseCode.fromCode.
					BillingResponseCode response = BillingResponseCode.fromCode((Integer) result.get("RESPONSE_CODE"));
					WDTBaseApplication.logDebugWithTag("WDTStoreManager", "isBillingSupported response was: " + response.toString());
					if (BillingResponseCode.RESULT_OK.equals(response)) {
						return true;
					}
				} catch (RemoteException e) {
					WDTBaseApplication.logError("WDTStoreManager",
							"isBillingSupported response was: RemoteException" + e.getLocalizedMessage());
				}
			} else {
				WDTBaseApplication.logDebugWithTag("WDTStoreManager",
						"isBillingSupported response was: BillingService.mService = null");
			}
		}
		return false;
	}

	/**
	 * Sends a request to Android Market to initiate a purchase of the specified
	 * SKU.
	 * 
	 * @param sku
	 *            A String representing the item to be purchased.
	 */
	public void requestPurchase2(Context ctx, String sku) {
		// When BuildExpiry.expiryEnabled is set and the SKU is not one of the "android.test" ids,
		// the purchase is granted locally without billing: broadcast 1, enable the product, post a
		// PURCHASED PurchaseInfo, broadcast 2. Otherwise REQUEST_PURCHASE is sent and the returned
		// PURCHASE_INTENT is launched; that path enables nothing itself.
		if (isBillingReady()) {
			
			if( BuildExpiry.expiryEnabled && !sku.startsWith("android.test") ) {
				if( BuildExpiry.expiryEnabled ) {
					AppIntents.broadcastInt("purchaseStatus", 1);
					this.enableProduct(sku);
					
					if (handler != null) {
						PurchaseInfo purchaseInfo = new PurchaseInfo(
								PurchaseState.PURCHASED,
								null,
								sku,
								null,
								0L,
								null);
						Message msg = Message.obtain(handler,
								0,
								purchaseInfo);
						msg.sendToTarget();
					}
					AppIntents.broadcastInt("purchaseStatus", 2 );
				}
			}
			else {
			
				WDTBaseApplication.logDebugWithTag("WDTStoreManager", "requestPurchase()");
				Bundle request = createRequestBundle("REQUEST_PURCHASE");
	
				request.putString("ITEM_ID", sku);
	
				PendingIntent purchaseIntent;
				Intent intent;
	
				try {
					// The billing call is synchronous; its reply bundle carries REQUEST_ID,
					// RESPONSE_CODE and PURCHASE_INTENT.
					Bundle result = billingService.sendBillingRequest(request);
					AppIntents.broadcastInt("purchaseStatus", 1);
	
					Long requestID = (Long) result.get("REQUEST_ID");
					Integer requestCode = (Integer) result.get("RESPONSE_CODE");
	
					purchaseIntent = (PendingIntent) result.get("PURCHASE_INTENT");
	
					BillingResponseCode response = BillingResponseCode.fromCode(requestCode);
	
					WDTBaseApplication.logDebugWithTag("WDTStoreManager", "current request for REQUEST_PURCHASE is: " + requestID);
					WDTBaseApplication.logDebugWithTag("WDTStoreManager", "REQUEST_PURCHASE Sync Response code: " + response.toString());
					intent = new Intent();
					try {
						// The intent is sent through ctx with an empty fill-in Intent. A
						// CanceledException is only logged and broadcasts no failure status.
						purchaseIntent.send(ctx, 0, intent);
					} catch (PendingIntent.CanceledException e) {
						WDTBaseApplication.logError("WDTStoreManager", "startBuyPageActivity CanceledException");
	
					}
	
				} catch (RemoteException e) {
					// A remote failure is logged together with a fresh support check, then
					// broadcast as status 3.
					WDTBaseApplication.logError("WDTStoreManager", "Failed, internet error maybe" + e.getLocalizedMessage());
					WDTBaseApplication.logError("WDTStoreManager", "Billing supported: " + this.isBillingSupported());
					AppIntents.broadcastInt("purchaseStatus", 3);
				}
			}
		}
	}

	/**
	 * Sends a request to Android Market for information on the status of
	 * transactions made through this application.
	 * 
	 * @param notifyIds
	 *            notification ids to request information for.
	 */
	public void getPurchaseInformation2(String[] notifyIds) {
		// Sends GET_PURCHASE_INFORMATION with a nonce from PurchaseSecurity and the given
		// notification ids; only the synchronous reply code is used, and only for logging.
		if (isBillingReady()) {
			WDTBaseApplication.logDebugWithTag("WDTStoreManager", "getPurchaseInformation()");
			Bundle request = createRequestBundle("GET_PURCHASE_INFORMATION");

			request.putLong("NONCE", PurchaseSecurity.generateNonce());

			request.putStringArray("NOTIFY_IDS", notifyIds);

			try {
				Bundle result = billingService.sendBillingRequest(request);
				Long requestID = (Long) result.get("REQUEST_ID");
				Integer requestCode = (Integer) result.get("RESPONSE_CODE");

				BillingResponseCode response = BillingResponseCode.fromCode(requestCode);

				WDTBaseApplication.logDebugWithTag("WDTStoreManager", "current request FOR GET_PURCHASE_INFORMATION"
						+ " is:"
						+ requestID);
				WDTBaseApplication.logDebugWithTag("WDTStoreManager", "GET_PURCHASE_INFORMATION Sync Response code: " + response.toString());

			} catch (RemoteException e) {
				WDTBaseApplication.logError("WDTStoreManager", "Failed, internet error maybe" + e.getLocalizedMessage());
				WDTBaseApplication.logError("WDTStoreManager", "Billing supported: " + this.isBillingSupported());
			}
		}
	}

	/**
	 * Verifies the signed purchase data, confirms the notifications with
	 * Android Market and enables the purchased products.
	 * 
	 * @param signedData
	 *            the signed purchase data
	 * @param signature
	 *            the signature of the data
	 */
	public void verifyPurchase(String signedData, String signature) {
		// For each purchase that PurchaseSecurity accepts: confirm its notification if it has one,
		// enable the product if it was purchased, post it to the handler and broadcast status 2.
		// Returns early when nothing verifies.
		ArrayList purchases = PurchaseSecurity.verifyPurchases(signedData, signature);
		WDTBaseApplication.logDebugWithTag("WDTStoreManager", "purchases: " + purchases.size());
		if (purchases == null || purchases.isEmpty()) {
			WDTBaseApplication.logError("WDTStoreManager", "BillingHelper.verifyPurchase error. purchases was null");
			return;
		}
		for (int i = 0; i < purchases.size(); i++) {
			PurchaseInfo mLatestPurchase = (PurchaseInfo) purchases.get(i);

			WDTBaseApplication.logDebugWithTag("WDTStoreManager", "mLatestPurchase state: " + mLatestPurchase.state+" id: "+mLatestPurchase.productId+" payload: "+mLatestPurchase.developerPayload);

			// Each purchase with a notification id gets its own CONFIRM_NOTIFICATIONS request
			// listing just that id.
			if (mLatestPurchase.notificationId != null) {
				String[] notifyId = { mLatestPurchase.notificationId };
				if (isBillingReady()) {
					WDTBaseApplication.logDebugWithTag("WDTStoreManager", "confirmTransaction()");
					Bundle request = createRequestBundle("CONFIRM_NOTIFICATIONS");
					request.putStringArray("NOTIFY_IDS", notifyId);

					try {
						Bundle result = billingService.sendBillingRequest(request);
						Long requestID = (Long) result.get("REQUEST_ID");
						Integer requestCode = (Integer) result.get("RESPONSE_CODE");

						BillingResponseCode response = BillingResponseCode.fromCode(requestCode);

						WDTBaseApplication.logDebugWithTag("WDTStoreManager", "current request for CONFIRM_NOTIFICATIONS is:"
								+ requestID);
						WDTBaseApplication.logDebugWithTag("WDTStoreManager", "CONFIRM_NOTIFICATIONS Sync Response code: "
								+ response.toString());

					} catch (RemoteException e) {
						WDTBaseApplication.logError("WDTStoreManager", "Failed, internet error maybe" + e.getLocalizedMessage());
						WDTBaseApplication.logError("WDTStoreManager", "Billing supported: " + this.isBillingSupported());
					}
				}
			}
			if (mLatestPurchase.isPurchased()) {
				String e = mLatestPurchase.productId;
				// The reserved test id android.test.purchased is mapped to the push notifications
				// product, so a test purchase unlocks push.
				if (e.equals("android.test.purchased"))
					e = prefixPackageName(".prod.pushnotifications").toLowerCase(Locale.US);

				enableProduct(e);
			}
			// Every verified purchase is posted, whatever its state, and status 2 is broadcast
			// only when a handler is set.
			if (handler != null) {
				Message msg = Message.obtain(
						handler,
						0,
						mLatestPurchase);
				msg.sendToTarget();

				AppIntents.broadcastInt("purchaseStatus", 2);
			} else {
				WDTBaseApplication.logError("WDTStoreManager", "verifyPurchase error. Handler not instantiated. Have you called setCompletedHandler()?");
			}
		}
	}

	/**
	 * Local helper function the provides a Bundle suitable for use with
	 * requesting a specific In App Billing API v1 request.
	 * 
	 * @param method
	 *            A string constant naming the requested method.
	 * @return Bundle base request bundle with method set.
	 */
	private static Bundle createRequestBundle(String method) {
		// Every request bundle names the method and carries API_VERSION 1 and this app's package
		// name.
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", WDTBaseApplication.getInstance().getPackageName());
		return request;
	}

	/**
	 * Starts the store service and sets the handler that receives the store
	 * results.
	 */
	public void setCompletedHandler(Context context, Handler handler) {
		// Starts WDTStoreService on each call and replaces the handler. Results from this class
		// are posted with what 0, as a PurchaseInfo or a String.
		context.startService(new Intent(context, WDTStoreService.class));
		this.handler = handler;
	}

	/**
	 * Sets the billing service and the context used for billing requests.
	 */
	public void setBillingService(Context ctx, BillingService billingService) {
		// Must be called before any billing method; isBillingReady checks both values.
		this.billingService = billingService;

		this.context = ctx;
	}

	/**
	 * Removes the package prefix by keeping the text from the last ".prod", so
	 * "com.example.app.prod.location.3" becomes ".prod.location.3". The SKU must contain ".prod";
	 * otherwise lastIndexOf gives -1 and substring throws.
	 */
	private static String toProductId(String sku) {
		sku = sku.substring(sku.lastIndexOf(".prod"));
		return sku;
	}

	/**
	 * Records a paid unlock and needs storeState to be loaded. The raw SKU is appended to the
	 * "inAppProducts" preference list, repeats allowed. The prefixed SKU and the removeads SKU are
	 * then added to enabledSKUs, so any unlock also removes ads.
	 */
	private void enableProduct(String sku) {

		ArrayList inApp = (ArrayList) AppPreferences.getStringList("inAppProducts");
		if (inApp == null) {
			inApp = new ArrayList();
		}
		inApp.add(sku);
		AppPreferences.putList(inApp, "inAppProducts");

		ArrayList enabledSKUs = (ArrayList) storeState.get("enabledSKUs");
		ArrayList trialsAvailable = (ArrayList) storeState.get("trialsAvailable");
		// Works on copies; storeState sees the changes only through the puts at the end.
		enabledSKUs = enabledSKUs != null ? new ArrayList(enabledSKUs) : new ArrayList();
		trialsAvailable = trialsAvailable != null ? new ArrayList(trialsAvailable) : new ArrayList();

		String removeAdsSKU = prefixPackageName(".prod.removeads");
		sku = prefixPackageName(sku);
		if (!enabledSKUs.contains(sku)) {
			enabledSKUs.add(sku);
		}
		if (!enabledSKUs.contains(removeAdsSKU)) {
			enabledSKUs.add(removeAdsSKU);			
		}
		String trialSKU = sku + "-trial";

		// If this product was on trial, its "-trial" entry is dropped. The trial records for it
		// and for removeads are rewritten with endDate set to now, so isTrialExpired reports them
		// as ended.
		if (enabledSKUs.contains(trialSKU)) {
			enabledSKUs.remove(trialSKU);
			HashMap removeTrial = null;
			HashMap trial = null;
			for (Iterator iter = trialsAvailable.iterator(); iter.hasNext();) {
				HashMap map = (HashMap) iter.next();

				String s = (String) map.get("SKU");

				if (s.equals(sku)) {
					trial = map;
				} else if (s.equals(removeAdsSKU)) {
					removeTrial = map;
				}
			}
			if (trial != null) {
				trialsAvailable.remove(trial);

				HashMap newTrial = new HashMap();
				newTrial.put("SKU", sku);
				newTrial.put("endDate", TimeUtils.currentTimeMillis());
				trialsAvailable.add(newTrial);
			}
			if (removeTrial != null) {
				trialsAvailable.remove(removeTrial);

				HashMap newTrial = new HashMap();
				newTrial.put("SKU", removeAdsSKU);
				newTrial.put("endDate", TimeUtils.currentTimeMillis());
				trialsAvailable.add(newTrial);
			}
		}
		// Only one expiry alarm is tracked, so this cancels whichever trial set it last.
		if (expiryIntent != null) {
			AlarmManager alarmManager = (AlarmManager) WDTBaseApplication.getInstance().getSystemService(
					Context.ALARM_SERVICE);
			alarmManager.cancel(expiryIntent);
			expiryIntent = null;
		}

		storeState.put("enabledSKUs", enabledSKUs);
		storeState.put("trialsAvailable", trialsAvailable);
		// Saves state and recomputes the flags before scheduling, so the next expiry check starts
		// from the new lists.
		refreshState();
		scheduleTrialExpiry();
	}

	/**
	 * Builds first-run state from the "launchItems" config. Startup and other trials become trial
	 * maps holding only a prefixed SKU, and the listed enabledSKUs are prefixed. Saved locations
	 * are then replaced with the configured defaults.
	 */
	private void loadState() {
		HashMap settings = AppConfig.getMap("launchItems");
		ArrayList startupTrials = (ArrayList) settings.get("startupTrials");
		if (startupTrials == null) {
			startupTrials = new ArrayList();
		}
		ArrayList startupTrialsList = new ArrayList(startupTrials.size());
		for (Iterator iter = startupTrials.iterator(); iter.hasNext();) {
			String sku = (String) iter.next();
			sku = prefixPackageName(sku);

			HashMap map = new HashMap();
			map.put("SKU", sku);
			startupTrialsList.add(map);

		}

		ArrayList otherTrials = (ArrayList) settings.get("otherTrials");
		if (otherTrials == null) {
			otherTrials = new ArrayList();
		}
		ArrayList otherTrialsList = new ArrayList(otherTrials.size());
		for (Iterator iter = otherTrials.iterator(); iter.hasNext();) {
			String sku = (String) iter.next();
			sku = prefixPackageName(sku);

			HashMap map = new HashMap();
			map.put("SKU", sku);
			otherTrialsList.add(map);
		}

		ArrayList enabledSKUs = (ArrayList) settings.get("enabledSKUs");
		if (enabledSKUs == null) {
			enabledSKUs = new ArrayList();
		}
		ArrayList enabledSKUsList = new ArrayList(enabledSKUs.size());
		for (Iterator iter = enabledSKUs.iterator(); iter.hasNext();) {
			String sku = (String) iter.next();
			sku = prefixPackageName(sku);
			enabledSKUsList.add(sku);

		}

		HashMap map = new HashMap();

		ArrayList newTrialsAvailable = new ArrayList(startupTrialsList);
		newTrialsAvailable.addAll(otherTrialsList);
		map.put("enabledSKUs", enabledSKUsList);
		map.put("trialsAvailable", newTrialsAvailable);

		storeState = new HashMap(map);

		final ArrayList defaultLocations = AppConfig.getList("defaultLocations");
		boolean hasDefaultLocations = false;

		// Saved locations are cleared even when no defaults are configured.
		AppPreferences.clearLocations();

		if (defaultLocations != null && defaultLocations.size() > 0) {
			hasDefaultLocations = true;
		}

		if (hasDefaultLocations) {
			for (Iterator iter = defaultLocations.iterator(); iter.hasNext();) {
				HashMap l = (HashMap) iter.next();
				WDTLocation rec = new WDTLocation();

				// Each default location needs Double "longitude" and "latitude" values; a missing
				// one fails at floatValue.
				Double longitude = (Double) l.get("longitude");
				Double latitude = (Double) l.get("latitude");

				rec.setLongitude(longitude.floatValue()); // set the default lon, lat in the location record
				rec.setLatitude(latitude.floatValue());

				rec.setLocationName((String) l.get("name"));
				rec.setZipCode((String) l.get("zip code"));
				AppPreferences.addLocation(rec);
			}
		}

		// alertsEnabled is computed here so the alert service can start with hasDefaultLocations.
		// refreshState starts it only if it is not already running, and then always passes true.
		updateAlertsEnabled();

		final boolean addDefaultLocationRecord = alertsEnabled;
		if ( addDefaultLocationRecord) {
			WDTBaseApplication.getInstance().startMas(hasDefaultLocations);
		}
		
		// Saves the state built so far; each addTrial below saves and refreshes again.
		refreshState();
		
		for (Iterator iter = startupTrialsList.iterator(); iter.hasNext();) {
			addTrial((HashMap) iter.next());
		}		
		for (Iterator iter = otherTrialsList.iterator(); iter.hasNext();) {
			HashMap trial = (HashMap) iter.next();
			// Startup trials always start, while other trials start only if their map already
			// carries an endDate.
			if (trial.keySet().contains("endDate") ) {
				addTrial(trial);
			}
		}
	}

	/**
	 * True when the SKU is enabled directly or through a bundle, or when its prefixed "-trial"
	 * entry is in enabledSKUs.
	 */
	private boolean hasAccess(String sku) {
		return isInBundle(sku) || ((ArrayList) storeState.get("enabledSKUs")).contains(prefixPackageName(sku) + "-trial");
	}

	private void refreshState() {
		AppPreferences.putMap(storeState, "storeStateDictionary");
		AppPreferences.commitPrefs();

		// These locals keep the values from before this refresh so later steps can detect changes.
		boolean pushEnabled = this.pushEnabled;

		boolean backgroundTracking = this.backgroundTracking;

		String plistFileName = "StoreBundles";
		// The asset name becomes "StoreBundles.plist".
		if (false == plistFileName.endsWith("plist")) {
			plistFileName = plistFileName.concat(".plist");
		}
       
        final InputStream setupPlistFileStream = AssetLoader.openCommonPlist(plistFileName);
        ForecastParser setupForecastBundle = null;

        if(setupPlistFileStream != null) {
			setupForecastBundle = new ForecastParser(setupPlistFileStream);
        }

        // bundles is null when the asset is missing; isInBundle then counts only direct
        // enablement.
        this.bundles = (setupForecastBundle != null) ? setupForecastBundle.getRootArray() : null;

		// Uses isInBundle, so trials do not count here. An owned premium pack, essentials pack or
		// push product sets trialLength to 10000 days; otherwise it is the configured trial
		// period.
		boolean isProPackEnabled = isInBundle(".prod.premiumpack");
		boolean isEssentialsPackEnabled = isInBundle(".prod.essentialspack");
		boolean isPushEnabled = isInBundle(".prod.pushnotifications");
		isProPackEnabled = isProPackEnabled || isEssentialsPackEnabled;
		if( isProPackEnabled || isPushEnabled ) {
			trialLength = TimeUtils.millisPerDay * 10000L;
		} else {
			trialLength = AppConfig.getTrialPeriodMillis();
		}

		updateAlertsEnabled();
		updatePushEnabled();

		// Premium access gives 5 locations. Otherwise the first n from 5 down with access to
		// ".prod.location.n" wins, and with none the limit is 1. With ".prod.location.3" and
		// ".prod.location.2" enabled the result is 3.
		if( ! hasAccess(".prod.premiumpack") ) {
			maxLocations = 1;
			for( Integer i = 5; i > 0; i-- ) {
				if( hasAccess(".prod.location" + String.format(Locale.getDefault(), ".%d", i)) ) {
					maxLocations = Math.min(i,5);
					break;
				}
			}
		}
		else {
			maxLocations = 5;
		}
		
		// Voice audio comes with the premium pack, the essentials pack or its own product, trials
		// included.
		if( hasAccess(".prod.premiumpack") || hasAccess(".prod.essentialspack") || hasAccess(".prod.voiceaudio") )
			voiceAudioEnabled = true;
		else
			voiceAudioEnabled = false;

		// Map overlays follow the same rule with their own product.
		if( hasAccess(".prod.premiumpack") || hasAccess(".prod.essentialspack") || hasAccess(".prod.mapoverlays") )
			mapOverlaysEnabled = true;
		else
			mapOverlaysEnabled = false;
		
		// Access to removeads, including its trial, turns ads off.
		if( ! hasAccess( prefixPackageName(".prod.removeads") )) {
			adsEnabled = true;
		}
		else {
			adsEnabled = false;
		}

		if (this.backgroundTracking != backgroundTracking) {
			AppPreferences.putBoolPref(this.backgroundTracking, "backgroundTracking");
		}

		WDTBaseApplication app = WDTBaseApplication.getInstance();
		DeviceRegistration reg = DeviceRegistration.getInstance();
		// The alert service stops when alerts are lost. When alerts are gained it starts with a
		// registration period of trialLength.
		if (app.isMasRunning() && !alertsEnabled) {
			WDTBaseApplication.logInfo("WDTStoreManager", "****Trial Ending");
			app.stopMas();
		} else if (!app.isMasRunning() && alertsEnabled) {
			WDTBaseApplication.logInfo("WDTStoreManager", "***Trial starting for " + trialLength + " milliseconds");
			reg.setRegistrationPeriod(trialLength);
			app.startMas(true);
		}
		// While the service runs with alerts on, the device is registered again whenever
		// trialLength exceeds the current registration period.
		if(app.isMasRunning())
		if (alertsEnabled) {
			if (trialLength > reg.getRegistrationPeriod()) {
				reg.setRegistrationPeriod(trialLength);
				reg.registerDevice();
			}
			// When push was on before this refresh and is now off, that alert type is removed from
			// AlertTypeFilter.
			if(pushEnabled && !this.pushEnabled){
				AlertTypeFilter.getInstance().removeAlertType( "qqq" );
			}
		}
	}

	/**
	 * Matches the exact prefixed SKU, so trial entries and bundle membership do not count.
	 */
	private boolean isSkuEnabled(String sku) {
		return ((ArrayList) storeState.get("enabledSKUs")).contains(prefixPackageName(sku));
	}

	/**
	 * Alerts come from the premium pack, the essentials pack, media alerts or push notifications,
	 * trials included.
	 */
	private void updateAlertsEnabled() {
		boolean isProPackEnabled = hasAccess(".prod.premiumpack");
		boolean isEssentialsPackEnabled = hasAccess(".prod.essentialspack");
		boolean isMediaAlertsEnabled = hasAccess(".prod.mediaalerts");
		boolean isPushNotificationsEnabled = hasAccess(".prod.pushnotifications");

		isProPackEnabled = isProPackEnabled || isEssentialsPackEnabled;
		
		alertsEnabled = isProPackEnabled || isPushNotificationsEnabled || isMediaAlertsEnabled;
	}
	
	/**
	 * Push comes from the premium pack, the essentials pack or push notifications, trials
	 * included.
	 */
	private void updatePushEnabled() {
		boolean isProPackEnabled = hasAccess(".prod.premiumpack");
		boolean isEssentialsPackEnabled = hasAccess(".prod.essentialspack");
		boolean isPushNotificationsEnabled = hasAccess(".prod.pushnotifications");

		isProPackEnabled = isProPackEnabled || isEssentialsPackEnabled;
		
		pushEnabled = isProPackEnabled || isPushNotificationsEnabled;
	}
	
	/**
	 * Finds the earliest endDate still in the future and posts trialExpiryTask on the main looper
	 * for that delay; with ends at now+1h and now+3h, the delay is 1h. Earlier posts are not
	 * removed, and callbacks do not outlive the process, so load also runs expireTrials.
	 */
	private void scheduleTrialExpiry() {
		ArrayList trialsAvailable = (ArrayList) storeState.get("trialsAvailable");
		Long nearestDate = null;
		if (trialsAvailable != null) {
			for (Iterator iter = trialsAvailable.iterator(); iter.hasNext();) {
				HashMap trialSKU = (HashMap) iter.next();
				Long endDate = (Long) trialSKU.get("endDate");
				if (endDate != null && endDate > TimeUtils.currentTimeMillis()) {
					if (nearestDate == null || endDate < nearestDate) {
						nearestDate = endDate;
					}
				}
			}
		}
		if (nearestDate != null) {
			Long delay = (nearestDate - TimeUtils.currentTimeMillis());
			new Handler(Looper.getMainLooper()).postDelayed(trialExpiryTask, delay);
		}
	}

	private Runnable trialExpiryTask = new Runnable() {

		@Override
		public void run() {
			expireTrials();
		}

	};

	/**
	 * Removes the "-trial" entry of each trial whose endDate has passed and keeps the trial
	 * records, so findTrial and isTrialExpired still see them. An endDate exactly equal to now is
	 * neither expired here nor scheduled by scheduleTrialExpiry.
	 */
	final void expireTrials() {
		ArrayList enabledSKUs = (ArrayList) storeState.get("enabledSKUs");
		ArrayList trialsAvailable = (ArrayList) storeState.get("trialsAvailable");
		enabledSKUs = (enabledSKUs != null) ? new ArrayList(enabledSKUs) : null;
		trialsAvailable = (trialsAvailable != null) ? new ArrayList(trialsAvailable) : null;

		if (trialsAvailable != null) {
			for (Iterator iter = trialsAvailable.iterator(); iter.hasNext();) {
				HashMap trialSKU = (HashMap) iter.next();
				Long endDate = (Long) trialSKU.get("endDate");
				if (endDate != null && endDate < TimeUtils.currentTimeMillis()) {
					String sku = (String) trialSKU.get("SKU");
					sku = prefixPackageName(sku);
					sku = sku + "-trial";
					if (enabledSKUs != null && enabledSKUs.contains(sku)) {
						enabledSKUs.remove(sku);
					}
				}
			}
		}
		// With no enabledSKUs list, state is left as it was but still refreshed and rescheduled.
		if (enabledSKUs != null) {
			storeState.put("enabledSKUs", enabledSKUs);
		}

		refreshState();

		scheduleTrialExpiry();
	}

	/**
	 * Starts a trial unless the product or its trial is already enabled. With no endDate, the
	 * trial ends after the configured period from now. The record is then replaced by one carrying
	 * that endDate.
	 */
	public final void addTrial(HashMap trial) {
		ArrayList enabledSKUs = (ArrayList) storeState.get("enabledSKUs");
		ArrayList trialsAvailable = (ArrayList) storeState.get("trialsAvailable");
		enabledSKUs = enabledSKUs != null ? new ArrayList(enabledSKUs) : new ArrayList();
		trialsAvailable = trialsAvailable != null ? new ArrayList(trialsAvailable) : new ArrayList();

		String sku = (String) trial.get("SKU");
		sku = prefixPackageName(sku);

		String trialSKU = sku + "-trial";

		if (!enabledSKUs.contains(sku) && !enabledSKUs.contains(trialSKU)) {
			Long expiryDate = (Long) trial.get("endDate");
			if (expiryDate == null) {
				expiryDate = TimeUtils.currentTimeMillis() + AppConfig.getTrialPeriodMillis();
			}

			Intent intent = new Intent(WDTBaseApplication.getInstance(), WDTTrialExpiryReceiver.class);
			intent.putExtra("com.valteno.android.common.store.EXTRA_SKU", trialSKU);
			scheduleTrialExpiryAlarm(intent);
			// remove uses HashMap equality, so the entry matching the trial's contents is removed
			// even when trial is a different instance.
			trialsAvailable.remove(trial);
			HashMap map = new HashMap();
			map.put("SKU", sku);
			map.put("endDate", expiryDate);
			trialsAvailable.add(map);

			// Storing the copy first lets findTrial, which reads storeState, search the same list
			// removeTrial is removed from.
			storeState.put("trialsAvailable", trialsAvailable);

			// A removeads trial record, if present, gets the same endDate and its "-trial" entry
			// is enabled alongside this one.
			HashMap removeTrial = findTrial(".prod.removeads");
			if (removeTrial != null) {
				String removeAdsSKU = ".prod.removeads";
				removeAdsSKU = prefixPackageName(removeAdsSKU);

				trialsAvailable.remove(removeTrial);
				map = new HashMap();
				map.put("SKU", removeAdsSKU);
				map.put("endDate", expiryDate);
				trialsAvailable.add(map);

				storeState.put("trialsAvailable", trialsAvailable);
				enabledSKUs.add(removeAdsSKU + "-trial");
			}
			
			enabledSKUs.add(trialSKU);

			storeState.put("enabledSKUs", enabledSKUs);

			refreshState();

			scheduleTrialExpiry();
		}

	}

	/**
	 * Sets the trial notification alarm. The time comes from the configured trial period measured
	 * from now, not from any trial record. If the date from TimeUtils.tenDaysBefore is still
	 * ahead, the alarm fires then with an expiring notice; otherwise it fires at the period's end
	 * with an expired notice.
	 */
	public void scheduleTrialExpiryAlarm(Intent intent) {
		int numDays = 10;
		Date today = new Date(TimeUtils.currentTimeMillis() + AppConfig.getTrialPeriodMillis());
		Date date = TimeUtils.tenDaysBefore(today);
		long time;
		if (date.getTime() > TimeUtils.currentTimeMillis()) {
			String formatString = ResourceUtils.getString2( R.string.storeTrialExpiring );
			String bodyStr = String.format(formatString, numDays);
			intent.putExtra("com.valteno.android.common.store.EXTRA_DAYS_REMAINING", numDays);
			intent.putExtra("com.valteno.android.common.store.EXTRA_TICKER_TEXT", "Trial Expiring");
			intent.putExtra("com.valteno.android.common.store.EXTRA_BODY_TEXT", bodyStr);
			time = date.getTime() - TimeUtils.currentTimeMillis();
		} else {
			String formatString = ResourceUtils.getString2( R.string.storeTrialExpired );
			String bodyStr = String.format(formatString, AppConfig.getTrialTimeLeft());
			intent.putExtra("com.valteno.android.common.store.EXTRA_DAYS_REMAINING", 0);
			intent.putExtra("com.valteno.android.common.store.EXTRA_TICKER_TEXT", "Trial Expired");
			intent.putExtra("com.valteno.android.common.store.EXTRA_BODY_TEXT", bodyStr);
			time = today.getTime() - TimeUtils.currentTimeMillis();
		}
		// Every trial uses request code 2 and the same receiver, so they share one PendingIntent.
		// FLAG_UPDATE_CURRENT swaps its extras, and AlarmManager.set replaces any earlier alarm
		// for it.
		int rid = 2;
		expiryIntent = PendingIntent.getBroadcast(WDTBaseApplication.getInstance(), rid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) WDTBaseApplication.getInstance().getSystemService(Context.ALARM_SERVICE);

		// ELAPSED_REALTIME alarms do not wake the device and are dropped on reboot.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, time + SystemClock.elapsedRealtime(), expiryIntent);
	}

	/**
	 * Deletes the saved state and begins location removal. load then finds no saved map and
	 * rebuilds everything from config through loadState.
	 */
	public final void reset() {
		AppPreferences.removePref("storeStateDictionary");
		AppPreferences.commitPrefs();

		TargetPhoneLocationManager.getInstance().beginRemovalQueue();


		load();
	}

	/**
	 * Must run before any state query. Config products, when present, replace storeProducts, in
	 * HashMap iteration order. Saved state is reused and has its expired trials removed; otherwise
	 * first-run state is built.
	 */
	public final void load() {

		HashMap map = AppConfig.getMap("storeProducts");
		if (map != null && map.size() > 0) {
			storeProducts = new ArrayList(map.size());
			for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();

				HashMap product = (HashMap) entry.getValue();
				storeProducts.add(product);
			}
		}

		storeState = (HashMap) AppPreferences.getStringMap("storeStateDictionary");
		if (storeState == null) {
			loadState();
		} else {
			// putMap leaves an empty list out, so a state saved with no enabled SKU reads back without the key.
			if (storeState.get("enabledSKUs") == null) storeState.put("enabledSKUs", new ArrayList());
			updatePushEnabled();
			this.expireTrials();
		}

		initialized = true;
	}


	/**
	 * "reset", in any case, rebuilds state and posts the String "RESET". Any other code is sent as
	 * a web request whose reply reaches handleRedeemResponse, with progress shown until then.
	 */
	public final void redeemCode(Activity activity, String code) {
		this.activity = activity;
		if (code.equalsIgnoreCase("reset")) {
			reset();
			if (handler != null) {
				Message msg = Message.obtain(handler,
						0,
						"RESET");
				msg.sendToTarget();
			}
		} else {

			String url;
			ArrayList keys = new ArrayList(Arrays
					.asList(new String[] { "loc1", "loc2", "loc3", "loc4", "loc5", "family" }));
			// The listed test codes, matched case-sensitively, fetch fixed test data only when
			// BuildExpiry.expiryEnabled is set.
			if (keys.contains(code) && BuildExpiry.expiryEnabled) {
				url = String.format("http://redeem-test.example/testdata/iMapRedeem/%s.txt", code);
			} else {
				Context ctx = WDTBaseApplication.getInstance();
				String appID = ctx.getPackageName();
				url = String.format("%s/redeemCode?appId=%s&code=%s", ServiceUrls.masUrl, appID, code);
			}

			WebRequest request = new WebRequest(url);
			request.setExtra(code);
			request.execute(this);
			WDTBaseApplication.getInstance();
			WDTBaseApplication.showProgress();

		}

	}

	/**
	 * Returns whether the SKU is enabled directly or through an enabled bundle.
	 */
	public final boolean isInBundle(String sku) {
		if (!isSkuEnabled(sku)) {
			boolean enabled = this.bundles != null && true;
			if (enabled) {
				boolean inEnabled = false;
				for (Iterator iter = this.bundles.iterator(); iter.hasNext();) {
					HashMap bundle = (HashMap) iter.next();
					ArrayList includedSKUs = (ArrayList) bundle.get("includedSKUs");
					if (includedSKUs.contains(toProductId(sku))
							&& isSkuEnabled((String) bundle.get("bundleID"))) {
						inEnabled = true;
						break;
					}
				}
				enabled = enabled && inEnabled;
			}
			return enabled;
		}
		return true;
	}

	public boolean isPushEnabled() {
		return this.pushEnabled;
	}

	/**
	 * Looks only at bundles whose bundleID equals the SKU's product id. True if any of their
	 * incompatible bundles or included SKUs is already enabled; false when bundles is null or
	 * nothing matches.
	 */
	public boolean isIncompatible(String sku) {
		boolean incompatable = false;
		if (this.bundles != null) {
			for (Iterator iter = this.bundles.iterator(); iter.hasNext();) {
				HashMap bundle = (HashMap) iter.next();
				String bundleID = (String) bundle.get("bundleID");
				if (bundleID.equals(toProductId(sku))) {
					ArrayList incompatableBundles = (ArrayList) bundle.get("incompatibleBundles");
					for (Iterator i2 = incompatableBundles.iterator(); i2.hasNext();) {
						bundleID = (String) i2.next();
						if (isSkuEnabled(bundleID)) {
							incompatable = true;
							break;
						}
					}
					ArrayList includedSKUs = (ArrayList) bundle.get("includedSKUs");
					for (Iterator i2 = includedSKUs.iterator(); i2.hasNext();) {
						bundleID = (String) i2.next();
						if (isSkuEnabled(bundleID)) {
							incompatable = true;
							break;
						}
					}
				}
			}
		}
		return incompatable;
	}

	/**
	 * Returns the first trial record whose stored, already prefixed SKU equals the prefixed
	 * argument, or null.
	 */
	public HashMap findTrial(String sku) {
		ArrayList trialsAvailable = (ArrayList) storeState.get("trialsAvailable");
		HashMap trial = null;
		if (trialsAvailable != null) {
			for (Iterator iter = trialsAvailable.iterator(); iter.hasNext();) {
				HashMap map = (HashMap) iter.next();
				String s = (String) map.get("SKU");
				if (s.equals(prefixPackageName(sku))) {
					trial = map;
					break;
				}
			}
		}
		return trial;
	}

	/**
	 * Prefixes both sides, since config product SKUs may be stored without the package name.
	 */
	public HashMap findProduct(String sku) {
		HashMap storeProduct = null;
		sku = prefixPackageName(sku);
		if (storeProducts != null) {
			for (Iterator iter = storeProducts.iterator(); iter.hasNext();) {
				HashMap product = (HashMap) iter.next();
				String s = (String) product.get("SKU");
				s = prefixPackageName(s);
				if (sku.equals(s)) {
					storeProduct = product;
					break;
				}
			}
		}
		return storeProduct;
	}

	public boolean isVoiceAudioEnabled(){
		return voiceAudioEnabled;
	}
	
	public boolean isMapOverlaysEnabled(){
		return mapOverlaysEnabled;
	}

	/**
	 * True once addTrial or enableProduct has given the trial record an endDate.
	 */
	public boolean hasTrialEndDate(String sku) {
		HashMap trial = findTrial(sku);
		if (trial != null) {
			return trial.keySet().contains("endDate");
		}
		return false;
	}

	public boolean isAdsEnabled(){
		return adsEnabled;
	}

	/**
	 * Expired means strictly before the current time; a record without endDate is never expired.
	 */
	public boolean isTrialExpired(String sku) {
		HashMap trial = findTrial(sku);
		if (trial != null && trial.keySet().contains("endDate")) {
			Long date = (Long) trial.get("endDate");
			return date < TimeUtils.currentTimeMillis();
		}
		return false;
	}
	
	public int getMaxLocations(){
		return maxLocations;
	}

	/**
	 * Returns 0 when there is no record. A record without endDate unboxes null and throws, so
	 * check hasTrialEndDate first.
	 */
	public long getTrialEndDate(String sku) {
		HashMap trial = findTrial(sku);
		long expireDate = 0;
		if (trial != null) {
			expireDate = (Long) trial.get("endDate");
		}
		return expireDate;
	}

	public boolean isAlertsEnabled() {
		return alertsEnabled;
	}
	
	/*
	 * Restore any transactions that occured to a new installation. 
	 * 
	 */
	public void restoreTransactions() {
		if (isBillingReady()) {
			WDTBaseApplication.logDebugWithTag("WDTStoreManager", "restoreTransactionInformation()");
			Bundle request = createRequestBundle("RESTORE_TRANSACTIONS");

			request.putLong("NONCE", PurchaseSecurity.generateNonce());

			try {
				Bundle result = billingService.sendBillingRequest(request);
				AppIntents.broadcastInt("purchaseStatus", 1);
				Long requestID = (Long) result.get("REQUEST_ID");
				Integer requestCode = (Integer) result.get("RESPONSE_CODE");

				BillingResponseCode response = BillingResponseCode.fromCode(requestCode);

				WDTBaseApplication.logDebugWithTag("WDTStoreManager", "current request is:"
						+ requestID);
				WDTBaseApplication.logDebugWithTag("WDTStoreManager", "RESTORE_TRANSACTIONS Sync Response code: " + response.toString());
			} catch (RemoteException e) {
				WDTBaseApplication.logError("WDTStoreManager", "Failed, internet error maybe" + e.getLocalizedMessage());
				WDTBaseApplication.logError("WDTStoreManager", "Billing supported: " + this.isBillingSupported());
				AppIntents.broadcastInt("purchaseStatus", 3 );
			}
		}
	}
}
