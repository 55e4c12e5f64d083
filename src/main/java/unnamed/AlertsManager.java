/*
 * Keeps per-key alert lists for saved locations, the current location tile and a media station,
 * fetched over HTTP and cached in alertsByLocation. getInstance builds the singleton from saved
 * preferences and registers a LocationChangeReceiver. startRefresh then runs refreshAll once per
 * REFRESH_INTERVAL through AlertsRefreshRunnable on a Handler. Each fetch records an id in
 * pendingRequests so duplicate requests are dropped, and the web callbacks route each reply by its
 * URL to a parser. The parser stores either a list of HashMaps or an exception under the key and
 * broadcasts locationAlertsChanged when the stored value changes. The getters turn a key's entry
 * into a count string, a level from 0 to 3, the list itself or an IOException.
 */
package unnamed;

import android.os.Handler;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.locationAndSearch.LlgCoordinates;
import com.valteno.android.common.locationAndSearch.LocationTracker;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.common.networking.ResponseListener;
import com.valteno.android.common.networking.ServiceUrls;
import com.valteno.android.common.networking.WebRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AlertsManager implements ResponseListener
{
    private static AlertsManager instance;
    private LocationChangeReceiver locationReceiver;
    /**
     * Ids of requests in flight: "tileId-tileType" for alerts, or the station id for messages.
     * Guarded by synchronizing on the list itself; each parser removes its own id once the reply
     * is stored.
     */
    private ArrayList pendingRequests;
    /**
     * Station whose messages refreshAll fetches, read from MEDIA_STATION_ID when the singleton is
     * built and replaced by setStationId; refreshAll keeps its cache entry when pruning.
     */
    private String stationId;
    static final long REFRESH_INTERVAL = TimeUtils.millisPerMinute;
    /**
     * Created by startRefresh with the no-argument constructor, so it binds to the calling
     * thread's Looper; stopRefresh sets it back to null.
     */
    Handler handler;
    Runnable refreshTask;
    /**
     * Wall-clock millis of the last refresh run; it starts at 0, so the first startRefresh posts
     * the task at once.
     */
    long lastRefreshTime;
    /**
     * Encoded saved locations; LocationChangeReceiver replaces this list when the tracked
     * locations change.
     */
    ArrayList locations;
    /**
     * Maps a key to an ArrayList of alert HashMaps, to an Exception from a failed fetch or parse,
     * or to null when a failure carried no exception.
     */
    HashMap alertsByLocation;

    /**
     * Only builds the refresh task; getInstance fills in the collections and registers the
     * receiver right after.
     */
    private AlertsManager()
    {
        this.refreshTask = new AlertsRefreshRunnable(this);
    }

    /**
     * Synchronized so two threads cannot each build an instance and register two receivers.
     */
    public static synchronized AlertsManager getInstance()
    {
        if (instance == null)
        {
            instance = new AlertsManager();
            AlertsManager manager = instance;
            manager.locations = new ArrayList();
            manager.alertsByLocation = new HashMap();
            manager.pendingRequests = new ArrayList();
            manager.stationId = AppPreferences.getStringPref("MEDIA_STATION_ID");
            // Saved locations are stored as encoded strings, the same form LocationChangeReceiver
            // builds, so the two lists can be compared.
            ArrayList locations = AppPreferences.getSavedLocations();
            Iterator iterLocs = locations.iterator();

            while (iterLocs.hasNext()) {
                WDTLocation currentLocation = (WDTLocation) iterLocs.next();
                String locationStr = LlgCoordinates.encodeLocation(currentLocation);
                manager.locations.add(locationStr);
            }
            manager.locationReceiver = new LocationChangeReceiver(
                    manager);
            manager.locationReceiver.register(WDTBaseApplication
                    .getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * Starts an asynchronous alert request unless the app is inactive or a request with the same
     * id is pending. The id is tileId and tileType joined by a dash, and parseAlertsResponse uses
     * the text after the first dash as the cache key. So fetchAlerts("abc", "currentLocationTile")
     * is stored under currentLocationTile, while refreshAll passes the same string twice, so a
     * dash-free location is stored under itself.
     */
    void fetchAlerts(String tileId, String tileType)
    {
        if (!WDTBaseApplication.getInstance().isActive())
        {
            return;
        }        
        String url = String.format(ServiceUrls.alertListUrl, new Object[] { tileId });
        WebRequest request = new WebRequest(url);
        String requestId = String.format("%s-%s", new Object[] { tileId, tileType });
        request.setExtra(requestId);
        // The check and the add happen under one lock, so two callers cannot both start the same
        // request.
        synchronized (pendingRequests)
        {
            if (!pendingRequests.contains(requestId))
                pendingRequests.add(requestId);
            else
                return;
        }
        // The reply arrives in onResponseReceived or onRequestComplete; the onWebRequestStarted
        // here is matched by onWebRequestHandled at the start of each parser.
        request.execute(this);
        WDTBaseApplication.onWebRequestStarted();
    }

    /**
     * Decides whether the key's cache entry changed, stores the new value, broadcasts, then clears
     * the pending id. A parsed list replaces the entry only when it differs element by element
     * from the cached list, so an identical response sends no broadcast. A parse exception or
     * failed request replaces the entry unless it is the very same exception object, since
     * Throwable does not override equals.
     */
    private void parseAlertsResponse(WebRequest request, byte[] data)
    {
        WDTBaseApplication.onWebRequestHandled();
        String requestId = (String) request.getExtra();
        // the part after the dash is the key the alerts are stored under
        String tileId = requestId.substring(1 + requestId.indexOf('-'));
        boolean changed = false;
        Object alertsData = null;

        int responseCode = request.getResponseCode();
        // onRequestComplete passes null data, so its calls always land in the failure branch
        // below.
        if ((responseCode == HttpURLConnection.HTTP_OK) && (data != null))
        {
            String responseData = new String(data);
            alertsData = parseAlerts(responseData);
            synchronized (alertsByLocation)
            {
                if ((alertsData != null) && (alertsData.getClass() == ArrayList.class))
                {
                    ArrayList alertArrayList = (ArrayList) alertsData;
                    ArrayList existingArrayList = getAlertList(tileId);
                    if ((existingArrayList == null)
                            || (!existingArrayList.equals(alertArrayList)))
                        changed = true;
                    alertsData = alertArrayList;
                }
                else if ((alertsData != null)
                        && (alertsData instanceof Exception)
                        && (!alertsData.equals(alertsByLocation.get(tileId))))
                {
                    changed = true;
                }
            }
        }
        else synchronized (alertsByLocation)
        {
            Exception requestException = request.getException();
            if ((requestException != null)
                    && (requestException.equals(alertsByLocation.get(tileId))))
                changed = false;
            else
                changed = true;
            // With no exception the entry becomes null, which every getter treats like a missing
            // key.
            alertsData = requestException;
        }
        if (changed)
        {
            synchronized (alertsByLocation)
            {
                alertsByLocation.put(tileId, alertsData);
                // The broadcast is sent while the map lock is held and carries the key whose entry
                // changed.
                AppIntents.broadcastString("locationAlertsChanged", tileId);
            }
        }
        // Done last, so a new fetch for the same id is refused until this reply has been stored.
        synchronized (pendingRequests)
        {
            if (pendingRequests.contains(requestId))
                pendingRequests.remove(requestId);
        }
    }

    /**
     * Follows the same change-detection flow as parseAlertsResponse, but the request extra is the
     * station id itself. That id serves both as the pending id and as the cache key, so station
     * messages share alertsByLocation and the locationAlertsChanged broadcast with alerts.
     */
    private void parseMessagesResponse(WebRequest webrequest, byte[] data)
    {
        WDTBaseApplication.onWebRequestHandled();
        String requestId = (String) webrequest.getExtra();
        String stationID = (String) webrequest.getExtra();
        boolean changed = false;
        Object messagesData = null;
        int responseCode = webrequest.getResponseCode();
        if ((responseCode == HttpURLConnection.HTTP_OK) && (data != null))
        {
            changed = false;
            String responseData = new String(data);
            messagesData = parseMessages(responseData);
            synchronized (alertsByLocation)
            {
                if ((messagesData != null) && (messagesData.getClass() == ArrayList.class))
                {
                    ArrayList messagesList = (ArrayList) messagesData;
                    ArrayList existingList = getAlertList(stationID);
                    if ((existingList == null) || (!existingList.equals(messagesList)))
                        changed = true;
                    messagesData = messagesList;
                }
                else if ((messagesData != null)
                        && (messagesData instanceof Exception)
                        && (!messagesData.equals(alertsByLocation.get(stationID))))
                {
                    changed = true;
                }
            }
        }
        else synchronized (alertsByLocation)
        {
            Exception exception = webrequest.getException();
            if ((exception != null)
                    && (exception.equals(alertsByLocation.get(stationID))))
                changed = false;
            else
                changed = true;
            messagesData = exception;
        }
        if (changed)
        {
            synchronized (alertsByLocation)
            {
                alertsByLocation.put(stationID, messagesData);
                AppIntents.broadcastString("locationAlertsChanged", stationID);
            }
        }
        synchronized (pendingRequests)
        {
            if (pendingRequests.contains(requestId))
                pendingRequests.remove(requestId);
        }
    }

    /**
     * Returns either an ArrayList with one HashMap per element of the OUTPUT array, or the
     * JSONException when the body does not have that shape; callers tell the two apart by class.
     * The fields TYPE, AUDIO, END, ID, ICON_CODE and BOUNDS become alert_type, body_audio_link,
     * alert_end, alert_id, alert_icon and alert_bounds.
     */
    private static Object parseAlerts(String jsonString)
    {
        try
        {
            ArrayList alertsArrayList = new ArrayList();
            JSONArray arr = new JSONObject(jsonString)
                    .getJSONArray("OUTPUT");
            for (int i = 0; i < arr.length(); i++)
            {
                JSONObject alertObject = arr.getJSONObject(i);
                // The lowercased type is the alert_type value that getAlertLevel reads, and the
                // name passed to ResourceUtils.getStringByName for the title; the title is left
                // out when that call returns null.
                String alertType = alertObject.optString("TYPE")
                        .toLowerCase();
                String alertId = alertObject.optString("ID");
                String alertEndDate = alertObject.optString("END");
                String alertAudioUrl = alertObject.optString("AUDIO");
                String alertIconCode = alertObject.optString("ICON_CODE");
                String alertBoundsString = alertObject.optString("BOUNDS");
                // A missing BOUNDS reads as an empty string from optString, whose split is a
                // one-element array, so Strings.parseRect always receives an array.
                String alertBounds[] = alertBoundsString.split(",");
                HashMap alertMap = new HashMap();
                String localizedAlertName = ResourceUtils
                        .getStringByName(alertType);
                if (localizedAlertName != null)
                    alertMap.put("title", localizedAlertName);
                if (alertAudioUrl != null)
                    alertMap.put("body_audio_link", alertAudioUrl);
                if (alertEndDate != null)
                    alertMap.put("alert_end", alertEndDate);
                if (alertType != null)
                    alertMap.put("alert_type", alertType);
                if (alertId != null)
                    alertMap.put("alert_id", alertId);
                if (alertIconCode != null)
                    alertMap.put("alert_icon", alertIconCode);
                if (alertBounds != null)
                    alertMap.put("alert_bounds", Strings.parseRect(alertBounds));

                alertsArrayList.add(alertMap);
            }
            return alertsArrayList;
        }
        catch (JSONException e)
        {
            return e;
        }
    }

    /**
     * Parses a top-level JSON array into one HashMap per element, keyed by the unchanged field
     * names BODY, SUBJECT, AUTHOR, DATE_ADDED and ALERT_ID. When the body is not such an array,
     * the JSONException is returned instead.
     */
    private static Object parseMessages(String stringdata)
    {
        Object result;
        try
        {
            ArrayList messagesArrayList = new ArrayList();
            JSONArray messagesJson = new JSONArray(stringdata);
            for (int i = 0; i < messagesJson.length(); i++)
            {
                JSONObject message = messagesJson.getJSONObject(i);
                String alertBody = message.optString("BODY");
                String alertSubject = message.optString("SUBJECT");
                String alertAuthor = message.optString("AUTHOR");
                String alertAddedDate = message.optString("DATE_ADDED");
                String alertId = message.optString("ALERT_ID");
                HashMap messagesMap = new HashMap();
                if (alertBody != null)
                    messagesMap.put("BODY", alertBody);
                if (alertSubject != null)
                    messagesMap.put("SUBJECT", alertSubject);
                if (alertAuthor != null)
                    messagesMap.put("AUTHOR", alertAuthor);
                if (alertAddedDate != null)
                    messagesMap.put("DATE_ADDED", alertAddedDate);
                if (alertId != null)
                    messagesMap.put("ALERT_ID", alertId);
                messagesArrayList.add(messagesMap);
            }
            return messagesArrayList;
        }
        catch (JSONException e)
        {
            result = e;
        }
        return result;
    }

    @Override
    public final void onRequestComplete(WebRequest webrequest)
    {
        // Passing null data forces each parser into its failure branch, which caches the request's
        // exception.
        String url = webrequest.getUrl();
        if(url.contains("?TN="))
        {
            parseAlertsResponse(webrequest, null);
        }
        else if(url.contains("?stationID="))
        {
            parseMessagesResponse(webrequest, null);
        }
    }

    @Override
    public final void onResponseReceived(WebRequest webrequest, byte[] data)
    {
        String url = webrequest.getUrl();
        // Alert and station-message requests share this listener and are told apart only by the
        // query marker in the URL; a URL with neither marker is ignored.
        if(url.contains("?TN="))
        {
            parseAlertsResponse(webrequest, data);
        }
        else if(url.contains("?stationID="))
        {
            parseMessagesResponse(webrequest, data);
        }
    }

    public final void setStationId(String s)
    {
        stationId = s;
    }

    /**
     * Badge text for a key: the list size as a decimal string, e.g. "3" for three alerts. It is an
     * empty string for a missing, null or empty entry, and "!" when a failure is cached.
     */
    public final String getAlertCountText(String key)
    {
        String text = "";
        Object obj = alertsByLocation.get(key);
        if (obj != null)
        {
            if (obj instanceof ArrayList)
            {
                ArrayList alertList = (ArrayList) obj;
                if (alertList.size() > 0)
                {

                    text = String.format("%d", new Object[] { Integer.valueOf(alertList.size()) });    
                }
            }
            else if (obj instanceof Exception)
                text = "!";
        }

        return text;
    }

    /**
     * Restarts the periodic refresh on a new Handler and waits only for what remains of the
     * interval since lastRefreshTime. If the interval were 60000 ms and the last run were 20000 ms
     * ago, the task would be posted with a 40000 ms delay; once the interval has passed, it runs
     * at once.
     */
    public final void startRefresh()
    {
        // Cancels the earlier handler's pending task so it does not keep a second refresh loop
        // going.
        stopRefresh();
        handler = new Handler();
        long elapsed = System.currentTimeMillis() - lastRefreshTime;
        if (elapsed > REFRESH_INTERVAL)
            handler.post(refreshTask);
        else
            handler.postDelayed(refreshTask, REFRESH_INTERVAL - elapsed);
    }

    /**
     * Returns the cached list for a key, or null when nothing, null or an exception is cached; it
     * hands back the list held in the map, not a copy.
     */
    public final ArrayList getAlertList(String key)
    {
        ArrayList alertsArrayList = null;
        Object obj = alertsByLocation.get(key);
        if ((obj != null) && ((obj instanceof ArrayList)))
        {
            alertsArrayList = (ArrayList) obj;
        }
        return alertsArrayList;
    }

    public final void stopRefresh()
    {
        if (handler != null)
        {
            handler.removeCallbacks(refreshTask);
            handler = null;
        }
    }

    /**
     * Returns only IOException entries; a cached JSONException, any other exception or a list
     * yields null.
     */
    public final IOException getAlertError(String key)
    {
        IOException ioExcp = null;
        Object obj = alertsByLocation.get(key);
        if ((obj != null) && ((obj instanceof IOException)))
        {
            ioExcp = (IOException) obj;
        }
        return ioExcp;
    }

    /**
     * Fetches alerts for every saved location, the current tile and the station messages, then
     * drops cached entries for keys no longer tracked. A key is kept only if it equals the current
     * tile id, a saved location, currentLocationTile or the station id.
     */
    public final synchronized void refreshAll()
    {
        Iterator iterLocs = locations.iterator();

        while (iterLocs.hasNext())
        {
            String currentLocation = (String) iterLocs.next();
            fetchAlerts(currentLocation, currentLocation);
        }
        String tileId = LocationTracker.getInstance().getTileId();
        boolean isClearedById;
        Iterator iterKeys;
        // The current tile is fetched with type currentLocationTile, so its alerts are cached
        // under that fixed key rather than under the tile id.
        if (tileId != null)
            fetchAlerts(tileId, "currentLocationTile");
        HashMap newAlerts = new HashMap(alertsByLocation);
        iterKeys = alertsByLocation.keySet().iterator();
        while (iterKeys.hasNext())
        {
            String currentKey = (String) iterKeys.next();

            isClearedById = ((!currentKey.equals(tileId))
                    && (!locations.contains(currentKey))
                    && (!currentKey.equals("currentLocationTile")) && (!currentKey
                        .equals(stationId)));
            if (isClearedById)
                newAlerts.remove(currentKey);
        }
        // The pruning is done on a copy that is then swapped in, so the key set is not changed
        // while it is being iterated.
        alertsByLocation = newAlerts;
        if (stationId != null)
            fetchStationMessages();
    }

    /**
     * Returns the highest level among a key's alerts, scored by the last character of alert_type:
     * 3 for w, 2 for a and 1 for anything else. Types ending in a, x and w give 3. A cached
     * failure scores 2, and a missing or empty entry scores 0.
     */
    public final int getAlertLevel(String key)
    {
        int finalResult = 0;
        Object obj = alertsByLocation.get(key);
        ArrayList alertList;
        Iterator itr;
        HashMap hm;

        if (obj != null)
        {
            if (obj.getClass() == ArrayList.class) {
                alertList = (ArrayList) obj;
                itr = alertList.iterator();
                while (itr.hasNext()) {
                    hm = (HashMap) itr.next();

                    String alertType = (String) hm.get("alert_type");
                    int alertLvl;
                    if (alertType.endsWith("w")) {
                        alertLvl = 3;
                    } else {
                        if (alertType.endsWith("a")) {
                            alertLvl = 2;
                        } else {
                            alertLvl = 1;
                        }
                    }

                    if (alertLvl > finalResult) {
                        finalResult = alertLvl;
                    }
                }
            }
            else if (obj instanceof Exception) {
                finalResult = 2;
            }
        }


        return finalResult;
    }

    /**
     * Requests the messages for stationId, choosing the URL template by whether the package name
     * ends in alertfm. The station id is the request id, so a second call while one is pending
     * returns without a request. Unlike fetchAlerts, it does not check whether the app is active.
     */
    public final void fetchStationMessages()
    {
        String id = stationId;
        String urlSub;
        if(WDTBaseApplication.getInstance().getPackageName().endsWith("alertfm")){
            urlSub = String.format(ServiceUrls.mediaAlertFmListUrl, id);
        }
        else{
            urlSub = String.format(ServiceUrls.currentMediaListUrl, id);
        }
        WebRequest req = new WebRequest(urlSub);
        String requestId = stationId;
        req.setExtra(requestId);
        synchronized (pendingRequests)
        {
            if (!pendingRequests.contains(requestId))
                pendingRequests.add(requestId);
            else
                return;
        }
        req.execute(this);
        WDTBaseApplication.onWebRequestStarted();
    }
}
