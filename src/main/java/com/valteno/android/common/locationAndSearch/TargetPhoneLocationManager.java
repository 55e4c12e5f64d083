/*
 * Keeps the list of target locations for this device, either in preferences alone or, in server
 * mode, mirrored against a remote service through chained web requests. Each request carries a
 * type number that onRequestComplete and onResponseReceived dispatch on: 1 and 2 fetch the list
 * and each entry's name, 3, 4 and 5 add a location in three steps, 6 removes one, and 7 reports
 * this device's position. Progress goes out as integer statuses through AppIntents, and
 * WDTBaseApplication is told when most requests start and are handled. beginLocationSync runs a
 * queue that removes every saved location and then adds each back.
 */
package com.valteno.android.common.locationAndSearch;

import android.location.Location;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.networking.DeviceRegistration;
import com.valteno.android.common.networking.ResponseListener;
import com.valteno.android.common.networking.ServiceUrls;
import com.valteno.android.common.networking.WebRequest;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppIntents;
import unnamed.AppPreferences;
import unnamed.ResourceUtils;
import unnamed.Strings;

// Manages synching and validation between remote and local data
public final class TargetPhoneLocationManager implements ResponseListener {
    /**
     * Lazily created by getInstance, which also sets up the three lists (the locations read from the
     * saved ones), so every caller shares one set of location state.
     */
    private static TargetPhoneLocationManager instance;
    /**
     * Root of every URL built here, read once when the class loads.
     */
    private static String baseUrl = ServiceUrls.masUrl;

    /**
     * List returned by getLocations; refreshes assign a new list to it, and addLocation and
     * setLocationName lock on it.
     */
    private ArrayList locations;
    /**
     * Entries from the last server list, whose names are filled in by type 2 replies before they
     * are copied into locations.
     */
    private ArrayList locationList;
    /**
     * Outstanding type 2 name requests; when it empties, the gathered list is saved.
     */
    private ArrayList pendingRequests;
    /**
     * Two-digit suffix for the next target number, set by handleRegisterResponse and read by
     * handleAddLocationResponse.
     */
    private int nextTargetIndex;
    /**
     * Location being added in server mode, kept across the three add steps.
     */
    private WDTLocation pendingLocation;
    private String errorMessage;
    /**
     * False until enableServerMode; it picks the local or remote path in every public change
     * method.
     */
    private boolean serverMode;

    /**
     * True while rename queue entries remain; handleSetNameResponse advances the queue only when
     * it is set.
     */
    private boolean renaming;
    /**
     * Locations still to add back, head first; the head is dropped after each successful name
     * update.
     */
    private ArrayList locationsToRename;
    /**
     * True while removal queue entries remain; handleRemoveResponse advances the queue only when
     * it is set.
     */
    private boolean removing;
    private ArrayList locationsToRemove;

    private TargetPhoneLocationManager() {
    }

    /**
     * serverMode starts false, so every change goes to preferences until enableServerMode is
     * called.
     */
    public static synchronized TargetPhoneLocationManager getInstance() {
        if (instance == null) {
            instance = new TargetPhoneLocationManager();

            instance.locations = AppPreferences.getSavedLocations();
            instance.locationList = new ArrayList();
            instance.pendingRequests = new ArrayList();

            instance.serverMode = false;
        }

        return instance;
    }

    /**
     * Types 1 to 3 pass null data, which their handlers treat like a failed reply; types 4 to 6
     * are handled as for a full response, and other types are ignored.
     */
    @Override
    public final void onRequestComplete(WebRequest request) {
        switch (request.getRequestType()) {
            case 1:
                handleLocationListResponse(request, null);
                break;
            case 2:
                handleLocationNameResponse(request, null);
                break;
            case 3:
                handleRegisterResponse(request, null);
                break;
            case 4:
                handleAddLocationResponse(request);
                break;
            case 5:
                handleSetNameResponse(request);
                break;
            case 6:
                handleRemoveResponse();
                break;
            default:
                break;
        }
    }

    /**
     * Types 1 to 6 go to the same handlers as on completion, now with the body; type 7 only
     * balances the request count.
     */
    @Override
    public final void onResponseReceived(WebRequest request, byte[] responseData) {
        switch (request.getRequestType()) {
            case 1:
                handleLocationListResponse(request, responseData);

                break;
            case 2:
                handleLocationNameResponse(request, responseData);

                break;
            case 3:
                handleRegisterResponse(request, responseData);

                break;
            case 4:
                handleAddLocationResponse(request);

                break;
            case 5:
                handleSetNameResponse(request);

                break;
            case 6:
                handleRemoveResponse();

                break;
            case 7:
                WDTBaseApplication.onWebRequestHandled();
                // Only the response hook has an effect here; the status value is read but not
                // kept.
                if (request.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    boolean valid = (request.getResponseCode() == HttpURLConnection.HTTP_OK) && (responseData != null);

                    if (valid) {
                        try {
                            JSONObject registerJson = new JSONObject(new String(responseData));

                            registerJson.getString("STATUS").equals("REGISTRATION_SUCCESS");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes every saved location one at a time and does nothing when none are saved.
     * locationsToRename isn't filled here, so after the last removal processNextRename just
     * refreshes unless rename entries remain.
     */
    public final void beginRemovalQueue() {
        ArrayList savedLocations = AppPreferences.getSavedLocations();

        if (savedLocations.size() != 0) {
            locationsToRemove = new ArrayList(savedLocations);
            processNextRemoval();
        }
    }

    /**
     * Two separate copies, so removing the head of one queue leaves the other whole; removal runs
     * first, then each location is added back through addLocation in the current mode.
     */
    public final void beginLocationSync() {
        ArrayList savedLocations = AppPreferences.getSavedLocations();

        if (savedLocations.size() != 0) {
            locationsToRename = new ArrayList(savedLocations);
            locationsToRemove = new ArrayList(savedLocations);

            processNextRemoval();
        }
    }

    public final void reportLocation(Location location) {
        // onWebRequestStarted is paired with onWebRequestHandled in the type 7 response branch.
        if (WDTBaseApplication.getInstance().isMasRunning()) {
            WDTBaseApplication.onWebRequestStarted();

            // Coordinates are sent only when backgroundTracking is on and a fix exists; otherwise
            // 0,0 is sent.
            String url;
            if (AppPreferences.getBoolPref("backgroundTracking") && (location != null)) {
                url = buildRegisterUrl(location.getLatitude(), location.getLongitude());
            }
            else {
                url = buildRegisterUrl(0.0D, 0.0D);
            }

            WebRequest request = new WebRequest(url);
            request.setRequestType(7);
            request.execute(this);
        }
    }

    /**
     * Lists every target phone registered under this device's encoded id; used both to fetch the
     * list and to pick the next index when adding.
     */
    private static String buildTargetPhonesUrl() {
        return String.format(Locale.getDefault(), "%s/targetPhones?registeredPhoneNumber=%s", baseUrl, DeviceRegistration.getEncodedDeviceId());
    }

    /**
     * Local mode saves at once and reloads, broadcasting status 3 then 2; server mode starts the
     * type 3 list fetch and keeps the location in pendingLocation for the next two steps.
     */
    public final void addLocation(WDTLocation location) {
        if (!serverMode) {
            AppIntents.broadcastInt("addLocationStatus", 3);

            synchronized (locations) {
                AppPreferences.addLocation(location);

                locations = AppPreferences.getSavedLocations();
            }

            AppIntents.broadcastInt("addLocationStatus", 2);
            AppIntents.broadcastInt("setLocationNameStatus", 2);
        }
        else {
            String url = buildTargetPhonesUrl();
            WebRequest request = new WebRequest(url);
            request.setRequestType(3);
            request.execute(this);
            pendingLocation = location;

            WDTBaseApplication.onWebRequestStarted();
            AppIntents.broadcastInt("addLocationStatus", 3);
        }
    }

    private void handleRegisterResponse(WebRequest request, byte[] responseData) {
        WDTBaseApplication.onWebRequestHandled();

        try {
            int targetPhoneIdx = 0;
            int maxIdx = 0;
            JSONArray targetPhones;
            boolean valid = (request.getResponseCode() == HttpURLConnection.HTTP_OK) && (responseData != null);
            // When the response is not OK the add fails, as for an unreadable reply.
            if (valid) {
                targetPhones = new JSONObject(new String(responseData)).optJSONArray("OUTPUT");
                if (targetPhones != null && targetPhones.length() > 0) {
                    for (int i = 0; i < targetPhones.length(); ++i) {
                        JSONObject targetPhoneJson = targetPhones.getJSONObject(i);

                        String targetPhoneNumber = targetPhoneJson.getString("TARGET_PHONE_NO");
                        targetPhoneNumber = targetPhoneNumber.replace(DeviceRegistration.getDeviceId(), "");
                        // The device's own number, as reportLocation registers it, leaves no suffix
                        // and takes no index.
                        if (targetPhoneNumber.length() == 0) {
                            continue;
                        }
                        // Each remaining suffix plus one is a candidate index: with device number
                        // N and targets N, N00 and N03, the first is skipped and the others give 1
                        // and 4, so nextTargetIndex becomes 4 and the new number ends in 04. An
                        // empty list gives 0.
                        targetPhoneIdx = Integer.valueOf(targetPhoneNumber).intValue() + 1;

                        maxIdx = (targetPhoneIdx <= maxIdx) ? maxIdx : targetPhoneIdx;
                    }
                }

                nextTargetIndex = maxIdx;

                int targetIdx = nextTargetIndex;
                WDTLocation loc = pendingLocation;

                // Longitude comes first, then latitude, each with three decimals; sloc carries the
                // coordinates setBackgroundTracking last saved.
                String locStr = String.format(Locale.getDefault(), "%3.3f,%3.3f", Float.valueOf(loc.getLongitude()), Float.valueOf(loc.getLatitude()));
                float lastLong = AppPreferences.getFloatPref("lastLocationX");
                float lastLat = AppPreferences.getFloatPref("lastLocationY");
                String lastLoc = String.format(Locale.getDefault(), "%3.3f,%3.3f", Float.valueOf(lastLong), Float.valueOf(lastLat));
                String appName = WDTBaseApplication.getInstance().getAppName();
                String registeredPhoneNumber = DeviceRegistration.getEncodedDeviceId();
                // %02d pads the index to two digits, so 4 becomes 04.
                String targetPhoneNumber = String.format(Locale.getDefault(), "%s%02d", registeredPhoneNumber, Integer.valueOf(targetIdx));
                String url = String.format(Locale.getDefault(), "%s/register?app=%s&rpn=%s&tpn=%s&did=%s&loc=%s&sloc=%s&at=zzz", baseUrl, appName, registeredPhoneNumber, targetPhoneNumber, DeviceRegistration.getGcmRegId(), locStr, lastLoc);

                request = new WebRequest(url);
                request.setRequestType(4);
                request.execute(this);

                WDTBaseApplication.onWebRequestStarted();
            }
            else {
                errorMessage = ResourceUtils.getString2(R.string.addLocationFailed);
                AppIntents.broadcastInt("addLocationStatus", 4);
            }
        }
        catch (JSONException e) {
            AppIntents.broadcastInt("addLocationStatus", 4);
            errorMessage = ResourceUtils.getString2(R.string.addLocationFailed);
        }
    }

    /**
     * Second step of an add: on OK it sends the type 5 name update for the number built from
     * nextTargetIndex, the same number that was just registered.
     */
    private void handleAddLocationResponse(WebRequest request) {
        WDTBaseApplication.onWebRequestHandled();

        boolean valid = (request.getResponseCode() == HttpURLConnection.HTTP_OK);
        if (valid) {
            int targetPhoneIdx = nextTargetIndex;
            String locName = Strings.urlEncode(pendingLocation.getLocationName());
            String registeredPhoneNumber = DeviceRegistration.getEncodedDeviceId();
            String url = String.format(Locale.getDefault(), "%s/updateTargetPhoneLocationName?rpn=%s&tpn=%s&loc_name=%s", baseUrl, registeredPhoneNumber, String.format(Locale.getDefault(), "%s%02d", registeredPhoneNumber, Integer.valueOf(targetPhoneIdx)), locName);

            request = new WebRequest(url);
            request.setRequestType(5);
            request.execute(this);

            WDTBaseApplication.onWebRequestStarted();

            AppIntents.broadcastInt("setLocationNameStatus", 3);

            // Add status 2 goes out here while the name update is still outstanding.
            AppIntents.broadcastInt("addLocationStatus", 2);
        }
        else {
            errorMessage = ResourceUtils.getString2(R.string.addLocationFailed);
            AppIntents.broadcastInt("addLocationStatus", 4);
        }
    }

    /**
     * Sent as type 8, which neither dispatcher has a case for, so its reply has no effect here.
     */
    public final void updateRegisterLocationName(String newLocationName) {
        String registeredPhoneNumber = DeviceRegistration.getEncodedDeviceId();
        String locationNameEncoded = Strings.urlEncode(newLocationName);
        String url = String.format(Locale.getDefault(), "%s/updateRegisterPhoneLocationName?rpn=%s&loc_name=%s", baseUrl, registeredPhoneNumber, locationNameEncoded);
        WebRequest request = new WebRequest(url);
        request.setRequestType(8);
        request.execute(this);
    }

    /**
     * Local mode renames in place every saved entry with a matching phone number, then saves the
     * list; server mode sends a type 5 update whose reply handleSetNameResponse reports.
     */
    public final void setLocationName(final String phoneNumber, final String locationName) {
        if (!serverMode) {
            AppIntents.broadcastInt("setLocationNameStatus", 3);
            synchronized (locations) {
                for (WDTLocation location : (ArrayList<WDTLocation>) locations) {
                    if (location.getPhoneNumber().equals(phoneNumber)) {
                        location.setLocationName(locationName);
                    }
                }

                AppPreferences.saveLocations(locations);
            }

            AppIntents.broadcastInt("setLocationNameStatus", 2);
        }
        else {
            String locationNameEncoded = Strings.urlEncode(locationName);
            String registeredPhoneNumber = DeviceRegistration.getEncodedDeviceId();
            String targetPhoneNumberEncoded = Strings.urlEncode(phoneNumber);
            String url = String.format(Locale.getDefault(), "%s/updateTargetPhoneLocationName?rpn=%s&tpn=%s&loc_name=%s", baseUrl, registeredPhoneNumber, targetPhoneNumberEncoded, locationNameEncoded);
            WebRequest request = new WebRequest(url);
            request.setRequestType(5);
            request.execute(this);

            WDTBaseApplication.onWebRequestStarted();
            AppIntents.broadcastInt("setLocationNameStatus", 3);
        }
    }

    /**
     * On OK during a sync queue the head is dropped and the next add starts; a failed reply sets
     * status 4 and leaves the queue at its head.
     */
    private void handleSetNameResponse(WebRequest request) {
        WDTBaseApplication.onWebRequestHandled();

        boolean valid = (request.getResponseCode() == HttpURLConnection.HTTP_OK);
        if (valid) {
            AppIntents.broadcastInt("setLocationNameStatus", 2);
            if (renaming) {
                if (locationsToRename.size() > 0) {
                    locationsToRename.remove(0);
                }

                processNextRename();
            }
        }
        else {
            errorMessage = ResourceUtils.getString2(R.string.setLocationNameFailed);
            AppIntents.broadcastInt("setLocationNameStatus", 4);
        }
    }

    public final void enableServerMode() {
        serverMode = true;
    }

    /**
     * Local mode removes from preferences and reloads at once; server mode sends type 6, and
     * handleRemoveResponse reloads when the reply arrives.
     */
    public final void removeLocation(WDTLocation location) {
        if (!serverMode) {
            AppIntents.broadcastInt("removeLocationStatus", 3);
            AppPreferences.removeLocation(location);
            refreshLocations();
            AppIntents.broadcastInt("removeLocationStatus", 2);
        }
        else {
            String phoneNumber = location.getPhoneNumber();
            AppIntents.broadcastInt("removeLocationStatus", 3);

            String appName = WDTBaseApplication.getInstance().getAppName();
            String url = String.format(Locale.getDefault(), "%s/removeTargetPhone?registeredPhoneNumber=%s&targetPhoneNumber=%s&appId=%s", baseUrl, DeviceRegistration.getEncodedDeviceId(), phoneNumber, appName);

            WebRequest removeRequest = new WebRequest(url);
            removeRequest.setRequestType(6);
            removeRequest.execute(this);

            WDTBaseApplication.onWebRequestStarted();
        }
    }

    public final void disableServerMode() {
        serverMode = false;
    }

    /**
     * Runs for every type 6 reply, OK or not, so a removal queue moves on even after a failure; in
     * server mode the refresh starts a new type 1 fetch.
     */
    private void handleRemoveResponse() {
        WDTBaseApplication.onWebRequestHandled();
        refreshLocations();
        AppIntents.broadcastInt("removeLocationStatus", 2);
        if (removing) {
            if (locationsToRemove.size() > 0) {
                this.locationsToRemove.remove(0);
            }
            processNextRemoval();
        }
    }

    /**
     * The queues advance only from reply handlers, which run only for server-mode requests.
     * removing mirrors whether entries remain; once the queue is empty it is cleared and the
     * rename phase starts.
     */
    private void processNextRemoval() {
        removing = (locationsToRemove != null) && (locationsToRemove.size() > 0);
        if (removing) {
            removeLocation((WDTLocation) locationsToRemove.get(0));
            return;
        }

        locationsToRemove = null;

        processNextRename();
    }

    /**
     * Adds the head back; when the queue is empty the list is reloaded.
     */
    private void processNextRename() {
        renaming = (locationsToRename != null) && (locationsToRename.size() > 0);

        if (renaming) {
            addLocation((WDTLocation) locationsToRename.get(0));
        }
        else {
            locationsToRename = null;

            // reload the location list
            refreshLocations();
        }
    }

    /**
     * tpn equals rpn, which is the number handleRegisterResponse skips. Returns null when the
     * encoded id is null or the registration id is null or empty. For latitude 40.7128 and
     * longitude -74.006 the loc value is -74.006,40.713.
     */
    private static String buildRegisterUrl(double lat, double lon) {
        String appName = WDTBaseApplication.getInstance().getAppName();
        String locationStr = String.format(Locale.getDefault(), "%3.3f,%3.3f", Double.valueOf(lon), Double.valueOf(lat));
        String gcmRegId = DeviceRegistration.getGcmRegId();
        String registeredPhoneNumber = DeviceRegistration.getEncodedDeviceId();
        String targetPhoneNumber = registeredPhoneNumber;

        boolean valid = (registeredPhoneNumber != null) && (gcmRegId != null) && (gcmRegId.length() != 0);
        if (!valid) {
            return null;
        }
        return String.format(Locale.getDefault(), "%s/register?app=%s&rpn=%s&tpn=%s&did=%s&loc=%s&at=zzz", baseUrl, appName, registeredPhoneNumber, targetPhoneNumber, gcmRegId, locationStr);
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final ArrayList getLocations() {
        return this.locations;
    }

    /**
     * Local mode reads preferences at once; server mode starts a type 1 fetch, and locations
     * changes only when the replies arrive.
     */
    public final void refreshLocations() {
        if (!serverMode) {
            locations = AppPreferences.getSavedLocations();
        }
        else {
            String url = buildTargetPhonesUrl();
            WebRequest request = new WebRequest(url);
            request.setRequestType(1);
            request.execute(this);
            AppIntents.broadcastInt("locationDownloadStatus", 3);

            WDTBaseApplication.onWebRequestStarted();
        }
    }

    /**
     * Keeps only entries whose APP_ID matches this app's name and sends one type 2 name request
     * per entry, tracking each in pendingRequests.
     */
    private void handleLocationListResponse(WebRequest request, byte[] responseData) {
        int downloadStatus;
        WDTBaseApplication.onWebRequestHandled();

        errorMessage = null;
        int locationCount = 0;

        boolean valid = (request.getResponseCode() == HttpURLConnection.HTTP_OK) && (responseData != null);
        if (valid) {
            try {
                downloadStatus = 2;
                JSONObject json = new JSONObject(new String(responseData));
                ArrayList newList = new ArrayList();
                JSONArray outputArray = json.optJSONArray("OUTPUT");
                if ((outputArray != null) && (outputArray.length() > 0)) {
                    for (int i = 0; i < outputArray.length(); ++i) {
                        JSONObject locationJson = outputArray.getJSONObject(i);
                        String appId = locationJson.getString("APP_ID");
                        boolean accept = appId.equals(WDTBaseApplication.getInstance().getAppName());

                        if (accept) {
                            WDTLocation location = WDTLocation.fromJson(locationJson);
                            String phone = locationJson.getString("TARGET_PHONE_NO");
                            // handleLocationNameResponse finds the entry by comparing its name
                            // with the request's extra, which is this phone number.
                            location.setLocationName(phone);

                            // queue a name request for this target phone
                            String registeredPhoneNumber = DeviceRegistration.getEncodedDeviceId();
                            String url = String.format(Locale.getDefault(), "%s/getTargetPhoneLocationName?rpn=%s&tpn=%s", baseUrl, registeredPhoneNumber, phone);
                            request = new WebRequest(url);
                            request.setRequestType(2);
                            request.setExtra(phone);
                            request.execute(this);
                            pendingRequests.add(request);

                            WDTBaseApplication.onWebRequestStarted();

                            newList.add(location);
                            ++locationCount;
                        }
                    }
                }
                // Once the reply parses, the list is replaced even when no entry matched.
                this.locationList.clear();
                locationList = newList;
            }
            catch (JSONException e) {
                this.locationList.clear();
                downloadStatus = 4;
                errorMessage = ResourceUtils.getString2(R.string.getLocationPreferencesFailed);
            }
        }
        else {
            // A failed fetch falls back to the saved locations.
            locations = AppPreferences.getSavedLocations();
            downloadStatus = 4;
            this.locationList.clear();
            errorMessage = ResourceUtils.getString2(R.string.getLocationPreferencesFailed);
        }

        // With no entries no name reply will save the list, so status is broadcast here; a
        // successful empty reply also clears the saved locations, while a failure keeps them.
        if (locationList.size() == 0) {
            AppIntents.broadcastInt("locationDownloadStatus", downloadStatus);
            if ((errorMessage == null) && (locationCount == 0)) {
                locations = new ArrayList();
                AppPreferences.saveLocations(locations);
            }
        }
    }

    /**
     * Takes LOCATION_NAME from the first OUTPUT entry; a parse error leaves it null. A matching
     * entry without a valid name gets its coordinates instead, so latitude 40.7128 and longitude
     * -74.006 give "40.713, -74.006".
     */
    private void handleLocationNameResponse(WebRequest request, byte[] responseData) {
        WDTBaseApplication.onWebRequestHandled();
        boolean valid = (request.getResponseCode() == HttpURLConnection.HTTP_OK) && (responseData != null);
        String newLocationName = null;
        if (valid) {
            try {
                JSONObject json = new JSONObject(new String(responseData));
                JSONArray outputArray = json.getJSONArray("OUTPUT");
                JSONObject nameJson = outputArray.getJSONObject(0);
                newLocationName = nameJson.optString("LOCATION_NAME");
            }
            catch (JSONException e) {
            }
        }
        // A reply that is not OK gives no name either, so its entry also takes the fallback.
        synchronized (locationList) {
            String phone = (String) request.getExtra();
            for (WDTLocation location : (ArrayList<WDTLocation>) locationList) {
                if (phone.equals(location.getLocationName())) {
                    if (Strings.isValid(newLocationName)) {
                        location.setLocationName(newLocationName);
                    }
                    else {
                        location.setLocationName(
                                String.format("%.3f, %.3f", Float.valueOf(location.getLatitude()),  Float.valueOf(location.getLongitude())));
                    }
                }
            }
        }

        synchronized (pendingRequests) {
            pendingRequests.remove(request);
            // Preferences are rebuilt only once every name has arrived.
            if (pendingRequests.size() == 0) {
                // A copy, so a later clear of locationList can't empty locations; preferences are
                // then cleared and rebuilt entry by entry.
                locations = new ArrayList(locationList);
                AppPreferences.clearLocations();
                for (WDTLocation loc : (ArrayList<WDTLocation>) locations) {
                    AppPreferences.addLocation(loc);
                }

                AppIntents.broadcastInt("locationDownloadStatus", 2);
            }
        }
    }
}
