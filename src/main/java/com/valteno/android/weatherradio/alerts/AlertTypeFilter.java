/*
 * Keeps the user's alert-type filter list as one comma-separated string and syncs it with a server
 * through get, set and remove requests that report back to this object. saveFilters and
 * deleteFilters mark types as pending and start a WebRequest. The two response callbacks pick a
 * handler by a substring of the request URL. Each handler clears the pending mark, queues the
 * types into an added, removed or failed list, and calls applyPendingChanges. That method folds
 * the queues into alertTypesString and statusMap and broadcasts "alertTypes". Each request start
 * calls onWebRequestStarted, and each handler begins with the matching onWebRequestHandled.
 */
package com.valteno.android.weatherradio.alerts;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.networking.DeviceRegistration;
import com.valteno.android.common.networking.ResponseListener;
import com.valteno.android.common.networking.ServiceUrls;
import com.valteno.android.common.networking.WebRequest;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppIntents;
import unnamed.AppPreferences;
import unnamed.Strings;

public final class AlertTypeFilter implements ResponseListener {

	/**
	 * Lazily created singleton. The fields are set in getInstance rather than in the constructor,
	 * so an instance is only ready once it has been obtained through getInstance.
	 */
	private static AlertTypeFilter instance;

	public static synchronized AlertTypeFilter getInstance() {
		if (instance == null) {
			instance = new AlertTypeFilter();
			// The starting list comes from the stored "userAlertListArray" preference until a
			// fetch or a response replaces it.
			instance.alertTypesString = AppPreferences.getStringPref("userAlertListArray");
			instance.addedPending = new ArrayList<String>();
			instance.removedPending = new ArrayList<String>();
			instance.saveFailedPending = new ArrayList<String>();
			instance.deleteFailedPending = new ArrayList<String>();
			instance.pendingFilters = new ArrayList<String>();
			instance.statusMap = new HashMap<String, String>();
		}
		return instance;
	}

	private AlertTypeFilter() {
	}

	/**
	 * Per-outcome queues filled by the response handlers and emptied by applyPendingChanges. Each
	 * one is locked on itself while it is touched.
	 */
	private ArrayList<String> addedPending;
	private ArrayList<String> deleteFailedPending;
	private ArrayList<String> removedPending;
	private ArrayList<String> saveFailedPending;
	/**
	 * Holds the types, or for deletes the whole comma string, whose request has not been answered
	 * yet. containsFilter reads it.
	 */
	private ArrayList<String> pendingFilters;
	/**
	 * Holds the last status text for each type: "Added", "Removed" or a failure message.
	 */
	private HashMap<String, String> statusMap;
	private String alertTypesString;

	private void handleSetResponse(final WebRequest request) {
		WDTBaseApplication.onWebRequestHandled();

		final String url = request.getUrl();
		// Reads the types back from the URL built in saveFilters, skipping "alertTypes" and the
		// "=" after it. For example "...&alertTypes=TO,SV" gives [TO, SV]. This depends on
		// alertTypes being the last query parameter.
		final int start = url.indexOf("alertTypes");
		final String alertTypes = url.substring(start + "alertTypes".length() + 1);
		final List<String> filters = Arrays.asList(alertTypes.split(","));
		synchronized (pendingFilters) {
			// removeAll drops every occurrence, so a type saved twice before the reply is cleared
			// at once.
			pendingFilters.removeAll(filters);
		}

		// Only HTTP 200 counts as success. Any other code moves the types to the save-failed
		// queue, which changes statusMap but not the list.
		final boolean success = request.getResponseCode() == HttpURLConnection.HTTP_OK;
		if (success) {
			synchronized (addedPending) {
				addedPending.addAll(filters);
			}
		} else {
			synchronized (saveFailedPending) {
				saveFailedPending.addAll(filters);
			}
		}
		applyPendingChanges();
	}

	private void handleGetResponse(final WebRequest request, final byte[] response) {
		WDTBaseApplication.onWebRequestHandled();

		// A body is required. onRequestComplete passes null, so a get that ends through that path
		// is reported as status 4 and keeps the current string.
		boolean valid = request.getResponseCode() == HttpURLConnection.HTTP_OK && response != null;
		if (valid) {
			try {
				JSONObject outer = new JSONObject(new String(response));
				// Expects {"OUTPUT":[{"PHENOMENA_ALERT_TYPES":...}]}. A missing key throws
				// JSONException and is reported as status 4. An empty OUTPUT array keeps the
				// current string but still reports status 2.
				final JSONArray array = outer.getJSONArray("OUTPUT");
				if (array != null && array.length() > 0) {
					alertTypesString = array.getJSONObject(0).getString("PHENOMENA_ALERT_TYPES");
				}
				AppIntents.broadcastInt("alertTypeStatus", 2);
			} catch (JSONException e) {
				valid = false;
			}
		}
		if (!valid) {
			AppIntents.broadcastInt("alertTypeStatus", 4);
		}
		applyPendingChanges();
	}

	private void handleRemoveResponse(final WebRequest request) {
		WDTBaseApplication.onWebRequestHandled();

		final String url = request.getUrl();
		// The types are read from the URL after "alertTypes=", as in handleSetResponse; the whole
		// string is the one entry deleteFilters added to pendingFilters.
		final String alertTypes = url.substring(url.indexOf("alertTypes") + "alertTypes".length() + 1);
		final List<String> filters = Arrays.asList(alertTypes.split(","));
		synchronized (pendingFilters) {
			pendingFilters.remove(alertTypes);
		}

		// On success every listed type is queued for removal from the local list. On failure the
		// types only get a failure status.
		final boolean success = request.getResponseCode() == HttpURLConnection.HTTP_OK;
		if (success) {
			synchronized (removedPending) {
				removedPending.addAll(filters);
			}
		} else {
			synchronized (deleteFailedPending) {
				deleteFailedPending.addAll(filters);
			}
		}
		applyPendingChanges();
	}

	/**
	 * Rebuilds the list from the current string, appends added types, then removes removed ones,
	 * so a type found in both queues ends up removed once. For example, with [A, B], added [C] and
	 * removed [A], the result is [B, C]. ArrayList.remove drops only the first occurrence, and add
	 * does not check for duplicates.
	 */
	private void applyPendingChanges() {
		ArrayList<String> filters = new ArrayList<String>();
		// When Strings.isValid rejects the stored string, the rebuild starts from an empty list.
		if (Strings.isValid(alertTypesString)) {
			filters.addAll(Arrays.asList(alertTypesString.split(",")));
		}
		synchronized (addedPending) {
			for (String filter : addedPending) {
				filters.add(filter);
				statusMap.put(filter, "Added");
			}
			addedPending.clear();
		}
		synchronized (removedPending) {
			for (String filter : removedPending) {
				filters.remove(filter);
				statusMap.put(filter, "Removed");
			}
			removedPending.clear();
		}
		synchronized (saveFailedPending) {
			for (String filter : saveFailedPending) {
				statusMap.put(filter, "Failed to save preference to server.");
			}
			saveFailedPending.clear();
		}
		synchronized (deleteFailedPending) {
			for (String filter : deleteFailedPending) {
				statusMap.put(filter, "Failed to delete preference from server.");
			}
			deleteFailedPending.clear();
		}
		// The pending queues are cleared above, so the next call does not apply the same change
		// twice.
		alertTypesString = Strings.join(filters);

		AppIntents.broadcastAction("alertTypes");
	}

	@Override
	public void onRequestComplete(WebRequest request) {
		final String url = request.getUrl();
		// The three endpoint names are distinct, so at most one handler runs per call. A URL that
		// matches none of them is ignored.
		if (url.contains("getAlertFilterPreferences")) {
			handleGetResponse(request, null);
		} else if (url.contains("setAlertFilterPreferences")) {
			handleSetResponse(request);
		} else if (url.contains("removeAlertFilterPreferences")) {
			handleRemoveResponse(request);
		}
	}

	@Override
	public void onResponseReceived(WebRequest request, byte[] response) {
		final String url = request.getUrl();
		if (url.contains("getAlertFilterPreferences")) {
			handleGetResponse(request, response);
		} else if (url.contains("setAlertFilterPreferences")) {
			handleSetResponse(request);
		} else if (url.contains("removeAlertFilterPreferences")) {
			handleRemoveResponse(request);
		}
	}

	/**
	 * Returns true while a save naming this single type, or a delete naming this exact comma
	 * string, is still unanswered.
	 */
	public boolean containsFilter(final String filter) {
		return pendingFilters.contains(filter);
	}

	public String getAlertTypes() {
		return alertTypesString;
	}

	/**
	 * Returns null for a null type or for a type that no response has touched yet.
	 */
	public String getStatus(final String alertType) {
		return (alertType != null) ? statusMap.get(alertType) : null;
	}

	public void fetchPreferences() {
		final String masUrl = ServiceUrls.masUrl;
		final String deviceId = DeviceRegistration.getEncodedDeviceId();
		final String appId = WDTBaseApplication.getInstance().getPackageName();
		final String url = String.format("%s/getAlertFilterPreferences?phoneNumber=%s&app_id=%s", masUrl, deviceId, appId);
		WebRequest request = new WebRequest(url);
		request.execute(this);

		// Status 3 is broadcast when the fetch starts, and handleGetResponse later broadcasts 2 or
		// 4.
		AppIntents.broadcastInt("alertTypeStatus", 3);
		WDTBaseApplication.onWebRequestStarted();
	}

	public void saveFilters(final String filters) {
		// Each comma-separated type is marked pending on its own, which matches the removeAll in
		// handleSetResponse.
		final List<String> newFilters = Arrays.asList(filters.split(","));
		synchronized (pendingFilters) {
			pendingFilters.addAll(newFilters);
		}
		final String masUrl = ServiceUrls.masUrl;
		final String deviceId = DeviceRegistration.getEncodedDeviceId();
		final String appId = WDTBaseApplication.getInstance().getPackageName();
		final String url = String.format("%s/setAlertFilterPreferences?phoneNumber=%s&appId=%s&alertTypes=%s", masUrl,
				deviceId, appId, filters);
		WebRequest request = new WebRequest(url);
		request.execute(this);
		WDTBaseApplication.onWebRequestStarted();
	}

	/**
	 * Sends a remove request for the whole current list. If it succeeds, every listed type is
	 * dropped locally.
	 */
	public void refreshFilters() {
		deleteFilters(alertTypesString);
	}

	/**
	 * Keeps each stored type that appears as a substring of typeToRemove. For example, with
	 * "TO,SV,FF" stored and "SV,FF" given, it sends "SV,FF". If nothing matches, deleteFilters
	 * gets an empty string.
	 */
	public void removeAlertType(final String typeToRemove) {
		String unfiltered = "";
		final List<String> filters = Arrays.asList(alertTypesString.split(","));
		for(String filter : filters) {
			if(typeToRemove.contains(filter)) {
				unfiltered += String.format("%s,", filter);
			}
		}
		// remove trailing comma
		if(unfiltered.endsWith(",")) {
			unfiltered = unfiltered.substring(0, unfiltered.length()-1);
		}
		
		deleteFilters(unfiltered);
	}
	
	public void deleteFilters(final String filters) {
		synchronized (pendingFilters) {
			// The whole string is stored as one pending entry, which handleRemoveResponse removes
			// with a single remove call.
			pendingFilters.add(filters);
		}
		final String masUrl = ServiceUrls.masUrl;
		final String deviceId = DeviceRegistration.getEncodedDeviceId();
		final String appId = WDTBaseApplication.getInstance().getPackageName();
		final String url = String.format("%s/removeAlertFilterPreferences?phoneNumber=%s&appId=%s&alertTypes=%s", masUrl,
				deviceId, appId, filters);
		WebRequest request = new WebRequest(url);
		request.execute(this);
		WDTBaseApplication.onWebRequestStarted();
	}
}
