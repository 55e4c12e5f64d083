/*
 * Holds the station's JSON configuration and refetches it from a remote file every
 * refreshInterval, which is fifteen times TimeUtils.millisPerMinute. getInstance loads the last
 * saved config from preferences, or the bundled default asset when none is saved. run builds the
 * URL from the package name, station id and jsonVersion and issues the request. The response
 * callbacks either parse the body or fall back to the asset, then stamp mediaConfigLastUpdate and
 * schedule the next run through scheduleUpdate. The getters read names, URLs and view descriptions
 * from the content array of the current config.
 */
package unnamed;

import android.os.Handler;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.networking.DeviceRegistration;
import com.valteno.android.common.networking.ResponseListener;
import com.valteno.android.common.networking.WebRequest;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaConfig implements ResponseListener, Runnable
{
    private static MediaConfig instance;
    /**
     * Read only by run; when false, run loads the bundled default instead of making a request.
     */
    private static boolean remoteEnabled = true;
    /**
     * Starts as the defaultStationId app setting and is reread from MEDIA_STATION_ID at each run.
     */
    private String stationId;
    private static String NAME_KEY = "name";
    private static String URL_KEY = "url";
    private static String MEGAFEED_URL_KEY = "megafeedUrl";
    private static String IMAP_CONNECT_KEY = "imapconnect";
    private static String CONTENT_KEY = "content";
    private long refreshInterval;
    private Handler handler;
    /**
     * Current configuration; it stays null when the saved or default JSON fails to parse in
     * getInstance.
     */
    private JSONObject config;

    private MediaConfig()
    {
    }

    public static synchronized MediaConfig getInstance()
    {
        MediaConfig obj;

        obj = instance;
        if (obj == null)
        {
            instance = new MediaConfig();
            obj = instance;
            obj.stationId = AppConfig
                    .getString("defaultStationId");
            obj.handler = null;
            obj.refreshInterval = TimeUtils.millisPerMinute * 15;
            obj.config = null;
            String cur = AppPreferences
                    .getStringPref("jsonconfig");
            // config exist, use that
            if (cur != null)
            {
                try
                {
                    obj.config = new JSONObject(cur);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            // config does not exist, load from assets via default json file
            else
            {
                try
                {
                    byte[] defaultConfig = AssetLoader
                            .readAssetBytes("package/plist/defaultJson.json");
                    cur = new String(defaultConfig);
                    obj.config = new JSONObject(cur);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return instance;
    }

    /**
     * Saves the new station id and clears the last-update stamps for the config and branding
     * feeds, committing both before the config is refetched, since run rereads MEDIA_STATION_ID
     * from preferences. It then resets the Atom feed loader, requests the new config, updates the
     * device registration, clears tweets and broadcasts the new id.
     */
    public static void switchStation(String station)
    {
        AppPreferences.putStringPref(station, "MEDIA_STATION_ID");
        AppPreferences.removePref("mediaConfigLastUpdate");
        AppPreferences
                .removePref("brandingMediaAlertsLastUpdate");
        AppPreferences
                .removePref("brandingMediaVideosLastUpdate");
        AppPreferences
                .removePref("brandingSidebarLastUpdate");
        AppPreferences.commitPrefs();
        AtomFeedLoader.resetInstance();
        getInstance().forceUpdate();
        DeviceRegistration.getInstance().updateStationId();
        TwitterManager.getInstance().clearTweets();
        AppIntents.broadcastString("MEDIA_STATION_ID", station);
    }

    /**
     * Adopts a downloaded config when it differs from the held one: persists it under jsonconfig,
     * broadcasts mediaConfigUpdated and passes a non-blank megafeedUrl to ForecastManager as the
     * feed URL format. optString reads a missing megafeedUrl as an empty string, so a missing
     * value and a blank one both leave the feed format unchanged. A body that is not a JSON object
     * is logged and skipped, leaving the current config in place.
     */
    private void parseConfig(byte[] data)
    {
        String feedUrl;

        try
        {
            feedUrl = new String(data);
            JSONObject obj = new JSONObject(feedUrl);
            // config is different, update
            if (!obj.equals(config))
            {
                config = obj;
                AppPreferences.putStringPref(config.toString(),
                        "jsonconfig");
                AppPreferences.commitPrefs();
                AppIntents.broadcastAction("mediaConfigUpdated");
                assert config != null;
                // update feed url if set
                feedUrl = config.optString(MEGAFEED_URL_KEY);
                if (feedUrl != null && feedUrl.trim().equals(""))
                {
                    feedUrl = null;
                }
                if (feedUrl != null)
                {
                    ForecastManager.getInstance().setFeedUrlFormat(feedUrl);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts run on a new Handler after what remains of refreshInterval since the
     * mediaConfigLastUpdate stamp, or at once if that time has passed. With a 15-minute interval
     * and a 5-minute-old stamp, run would be posted 10 minutes later.
     */
    private void scheduleUpdate()
    {
        handler = new Handler();
        long last = AppPreferences
                .getLongPref("mediaConfigLastUpdate");
        long delay = System.currentTimeMillis() - last;
        if (delay > refreshInterval)
        {
            handler.post(this);
        }
        else
        {
            handler.postDelayed(this, refreshInterval - delay);
        }
    }

    /**
     * Goes through parseConfig, so the bundled default gets the same change check, persistence and
     * broadcast as a downloaded config.
     */
    private void loadDefaultConfig()
    {
        parseConfig(AssetLoader
                .readAssetBytes("package/plist/defaultJson.json"));
    }

    /**
     * Stamps the current time, which scheduleUpdate measures the next delay from; both response
     * callbacks call it whether the fetch worked or not.
     */
    private static void markUpdated()
    {
        AppPreferences
                .putLongPref(System.currentTimeMillis(),
                        "mediaConfigLastUpdate");
        AppPreferences.commitPrefs();
    }

    /**
     * Finds the JSON description of the view for a class. The simple name is first mapped through
     * ResourceUtils.getStringByName, then the content sections are scanned in order and the first
     * match wins. When the mapped name is WDTCurrentConditionsFragment, the first section with a
     * valid locationItems string supplies the result. Otherwise the first item whose androidClass
     * equals the name is returned as JSON text. Returns null when nothing matches or the content
     * array is missing.
     */
    public final String getViewClassName(Class data)
    {
        assert config != null;
        String vName = data.getSimpleName();
        vName = ResourceUtils.getStringByName(vName);

        String result = null;
        JSONObject obj = null;
        JSONArray arr = getContentArray();
        if (arr != null)
        {
            try
            {
                for (int i = 0; result == null && i < arr.length(); i++)
                {
                    obj = arr.getJSONObject(i);
                    String locationItems = obj.optString("locationItems");
                    JSONArray items;
                    if (Strings.isValid(locationItems) && vName.equals("WDTCurrentConditionsFragment"))
                    {
                        // the current conditions view is described by the location items
                        result = locationItems;
                        continue;
                    }
                    else
                    {
                        items = obj.optJSONArray("items");
                    }
                    if (items != null)
                    {
                        for (int j = 0; result == null && j < items.length(); j++)
                        {
                            try
                            {
                                obj = items.getJSONObject(j);
                                String name = obj.optString("androidClass");
                                if (name != null)
                                {
                                    if (name.equals(vName))
                                    {
                                        result = obj.toString();
                                    }
                                }
                            }
                            catch (JSONException e)
                            {
                                // A malformed item stops the scan of this section's items, but the
                                // outer loop moves on to the next section.
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                }
            }
            catch (JSONException e)
            {
            }
        }
        return result;
    }

    /**
     * Handled as a failed fetch: the bundled default is reapplied, the stamp is renewed and the
     * next run is scheduled, so a failure still waits a full interval before the next attempt.
     */
    @Override
    public final void onRequestComplete(final WebRequest web)
    {
        // -- request failed completely --
        loadDefaultConfig();
        markUpdated();
        scheduleUpdate();
    }

    @Override
    public final void onResponseReceived(final WebRequest web,
            final byte[] data)
    {
        // log the response
        WDTBaseApplication
                .onWebRequestHandled();
        // Any status other than 200, or a missing body, falls back to the bundled default.
        if (web.getResponseCode() == HttpURLConnection.HTTP_OK && data != null)
        {
            parseConfig(data);
        }
        else
        {
            // -- request failed partially --
            loadDefaultConfig();
        }
        markUpdated();
        scheduleUpdate();
    }

    public final String getStationName()
    {
        assert config != null;
        String result = config.optString(NAME_KEY);
        return result != null ? result : stationId;
    }

    public final String getStationUrl()
    {
        assert config != null;
        return config.optString(URL_KEY);
    }

    /**
     * Returns the content array, or null when the key is missing or does not hold an array; every
     * view lookup goes through this method.
     */
    public final JSONArray getContentArray()
    {
        assert config != null;
        JSONArray arr = null;
        try
        {
            arr = config.getJSONArray(CONTENT_KEY);
        }
        catch (JSONException e)
        {
        }
        return arr;
    }

    /**
     * Chooses the launch view from every item in every content section. The first item is the
     * default, and any item that carries a fallbackLaunchView key replaces it, so the last marked
     * item wins: for items A, B (marked) and C, the result is B; with no marked items it is A. The
     * chosen androidClass is mapped through ResourceUtils.getStringByName, and content with no
     * items gives an empty name.
     */
    public final String getDefaultLaunchView()
    {
        assert config != null;
        String androidClass = null;
        JSONArray arr = getContentArray();
        if (arr != null)
        {
            JSONObject last = null;
            try
            {
                for (int i = 0; i < arr.length(); i++)
                {
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj.has("items"))
                    {
                        JSONArray items = obj.optJSONArray("items");
                        for (int j = 0; j < items.length(); j++)
                        {
                            obj = items.getJSONObject(j);
                            if (last == null)
                            {
                                last = obj;
                            }
                            if (obj.has("fallbackLaunchView"))
                            {
                                last = obj;
                            }
                        }
                    }
                }
            }
            catch (JSONException e)
            {
            }
            androidClass = last != null ? last.optString("androidClass") : "";
        }
        return ResourceUtils.getStringByName(androidClass);
    }

    public final boolean isImapConnectEnabled()
    {
        // optInt gives 0 for a missing or non-numeric value, so only an imapconnect of exactly 1
        // turns this on.
        return config != null && config.optInt(IMAP_CONNECT_KEY) == 1;
    }

    public final void restartUpdates()
    {
        cancelUpdates();
        scheduleUpdate();
    }

    public final void cancelUpdates()
    {
        if (handler != null)
        {
            handler.removeCallbacks(this);
            handler = null;
        }
    }

    /**
     * With a handler in place, the pending run is replaced by an immediate one; without one,
     * scheduleUpdate sets the delay from the last-update stamp.
     */
    public final void forceUpdate()
    {
        if (handler != null)
        {
            handler.removeCallbacks(this);
            handler.post(this);
        }
        else
        {
            scheduleUpdate();
        }
    }

    /**
     * Rereads the station id, then requests the config file whose path is built from the package
     * name, the station id twice and jsonVersion. The reply comes back to this object's callbacks,
     * which schedule the next run. When remoteEnabled is false, only the default is loaded and no
     * next run is scheduled from here. Each call also refreshes the device registration's station
     * id.
     */
    @Override
    public void run()
    {
        // update station id
        stationId = AppPreferences
                .getStringPref("MEDIA_STATION_ID");

        // make config request
        if (remoteEnabled)
        {
            String key = stationId;
            String msid = WDTBaseApplication.getInstance()
                    .getPackageName();
            String ver = AppConfig.getString("jsonVersion");
            String url = String.format(Locale.getDefault(),
                    "http://content.media-config.example/clients/Media/%s/%s/%s_%s.json", msid, key, key, ver);
            WDTBaseApplication
                    .logDebug("-- media config url: " + url);
            WebRequest web = new WebRequest(url);
            web.resetTimeout();
            web.execute(this);
            // log the request
            WDTBaseApplication
                    .onWebRequestStarted();
        }
        else
        {
            loadDefaultConfig();
        }
        // log the request
        WDTBaseApplication
                .onWebRequestStarted();


        DeviceRegistration.getInstance().updateStationId();
    }

}
