package com.valteno.android.common.networking;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.Time;

import com.google.android.gcm.GCMRegistrar;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.locationAndSearch.TargetPhoneLocationManager;
import com.valteno.android.weatherradio.alerts.AlertTypeFilter;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Base64Utils;
import unnamed.TimeUtils;
import unnamed.AppIntents;
import unnamed.Strings;
import unnamed.AppPreferences;
import unnamed.AppConfig;

/**
 * This class handles device registration with the Media Alert Service. It also
 * handles alert settings and location settings for the device.
 */
public final class DeviceRegistration implements ResponseListener {

    /**
     * The Singleton instance.
     */
    private static DeviceRegistration instance = null;

    /**
     * The base URL for application communication.
     */
    private static String appBaseUrl = ServiceUrls.scriptsUrl;

    /**
     * The base URL for media alert service communication.
     */
    private static String serviceBaseUrl = ServiceUrls.masUrl;

    /**
     * The unique identifier of this device.
     */
    private static String deviceId = null;

    /**
     * The partner this device's broadcast station belongs to.
     */
    private String partnerId;

    /**
     * The install location of this device.
     */
    private String installLocation;

    /**
     * Indicated whether alerts are being set or not.
     */
    private boolean alertsPending;

    /**
     * Timstamp indicating the device's registration expiration date.
     */
    private String expireTimestamp;

    /**
     * Amount of time a device registration last for.
     */
    private long registrationPeriod;

    /**
     * Set once a GCM registration attempt has been made in this process, so ensureGcmRegistered
     * does not repeat the checks.
     */
    private boolean gcmRegistered = false;

    /**
     * Private constructor for the singleton.
     */
    private DeviceRegistration() {
    }

    /**
     * Registers this device for different products.
     *
     * @param product The product type e.g. com.valteno.mwr
     * @param endDate The date the registration ends.
     */
    private void requestProductRegistration(String product, Date endDate) {
        if (WDTBaseApplication.getInstance().isMasRunning() == false)
            return;

        // With no partner the URL stays null and a request is still built and executed with it.
        String url = null;

        if (this.partnerId != null) {
            String appId = WDTBaseApplication.getInstance().getPackageName();
            String encodedUdid = Strings.urlEncode(deviceId);
            String encodedProduct = Strings.urlEncode(product);
            // SimpleDateFormat holds dates past 2038 (the default period is 10000 days), which
            // android.text.format.Time, counting seconds in 32 bits, wraps back to 1901 onwards.
            String endDateStr = new SimpleDateFormat("yyyyMMdd", Locale.US).format(endDate);

            String versionName = WDTBaseApplication.getInstance().getVersionName();
            url = String.format("%s/appRegister.php?PartnerID=%s&WDTAppID=%s&version=%s&InstallLocation=%s&ProductID=%s&DeviceID=%s&EndServiceDate=%s", appBaseUrl,
                    partnerId, appId, versionName, installLocation, encodedProduct, encodedUdid, endDateStr);
        }

        WebRequest request = new WebRequest(url);
        // Type 4 routes the reply to handleProductResponse; the product and expiry travel in the
        // extra map for that handler.
        request.setRequestType(4);
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("product", product);
        args.put("expire", endDate);
        request.setExtra(args);
        request.execute(this);
    }

    /**
     * Saves the expiration time for this device.
     *
     * @param date The expiration date.
     */
    private void saveExpireTime(Date date) {
        Time time = new Time();
        time.set(date.getTime());
        expireTimestamp = time.format("%Y-%m-%d+%H:%M:%S");
        // Stored encrypted under "WDT_MAS_XP" in the "%Y-%m-%d+%H:%M:%S" form.
        AppPreferences.putEncryptedString(expireTimestamp, "WDT_MAS_XP");
    }

    /**
     * Indicates whether a device is registered or not.
     *
     * @return True if the device is registered, false otherwise.
     */
    public static boolean isRegistered() {
        return AppPreferences.getBoolPref("WDT_MAS_REGISTERED");
    }

    /**
     * Gets the device ID assigned to this device.
     *
     * @return the device ID.
     */
    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * Handles the server response to a product registration request
     *
     * @param req  The WebRequest object containing the details
     * @param data The response data from the server
     **/
    private void handleProductResponse(WebRequest req, byte[] data) {
        // Success here needs both HTTP 200 and a body; onRequestComplete passes null data, so that
        // path always records a failure.
        boolean registered = (req.getResponseCode() == 200 && null != data);

        @SuppressWarnings("unchecked")
        HashMap<String, Object> variables = (HashMap<String, Object>) req.getExtra();
        String product = (String) variables.get("product");
        Date expire = (Date) variables.get("expire");

        try {
            if (registered) {
                JSONObject payload = new JSONObject(new String(data));
                AppPreferences.putStringPref(payload.toString(), "masInstallId");
                // Only the "com.valteno.mwr" product with a future expiry marks the device online.
                if (product.equals("com.valteno.mwr") && expire.after(new Date())) {
                    markRegisteredDevice(true);
                }
            }
        } catch (JSONException e) {
            // An unparsable body is stored as not registered, so restoreRegistrations will retry
            // it.
            registered = false;
        }

        // Per-product results are kept as a Base64 JSON map keyed by product, each holding the
        // expiry millis and the registered flag; restoreRegistrations reads this map.
        try {
            String encoded = AppPreferences.getStringPref("masRegistration");
            JSONObject json;
            if (encoded != null) {
                String registrations = Base64Utils.decodeBase64(encoded);
                json = new JSONObject(new String(registrations));
            } else {
                json = new JSONObject();
            }
            JSONObject prod = new JSONObject();
            prod.put("date", expire.getTime());
            prod.put("registered", registered);
            json.put(product, prod);

            AppPreferences.putStringPref(Base64Utils.encodeBase64(json.toString()), "masRegistration");
            AppPreferences.commitPrefs();
        } catch (JSONException e) {
        }
    }

    /**
     * Returns the device ID URL encoded.
     *
     * @return The device ID URL encoded.
     */
    public static String getEncodedDeviceId() {
        return Strings.urlEncode(deviceId);
    }

    /**
     * Handles the server response to a partner lookup request
     *
     * @param req  The WebRequest object containing the details
     * @param data The response data from the server
     **/
    private void handlePartnerResponse(WebRequest req, byte[] data) {
        final String stationId = (String) req.getExtra();

        boolean registered = (req.getResponseCode() == 200 && null != data);

        // "1" is a placeholder meaning no matching partner was found; it is checked in the finally
        // block below, also when the lookup failed.
        this.partnerId = "1";

        try {
            if (registered) {
                JSONArray ids = new JSONArray(new String(data));
                if (ids.length() > 0) {
                    AppPreferences.putStringPref(ids.toString(), "partnersByZip");
                    for (int i = 0; i < ids.length(); i++) {
                        JSONObject current = ids.getJSONObject(i);
                        // If several entries match the station, the last one wins.
                        if (stationId.equals(current.optString("StationId"))) {
                            partnerId = current.optString("PartnerId");
                            AppPreferences.putStringPref(partnerId, "WDT_MAS_PARTNERID");
                        }
                    }
                }
            }
        } catch (JSONException e) {
        } finally {
            if (this.partnerId.equals("1")) {
                // The fallback id embeds the station and install location, so it still
                // identifies the device's origin.
                this.partnerId = String.format("unknownPartner-%s-%s", stationId, installLocation);
                AppPreferences.putStringPref(partnerId, "WDT_MAS_PARTNERID");
            }

            // Status 2 tells listeners that partner lookup finished; status 1 was sent when it
            // started.
            AppIntents.broadcastInt("registerStatus", 2);
        }

        // The product request follows the lookup, because it needs partnerId for its URL.
        Date expire = new Date(TimeUtils.currentTimeMillis() + registrationPeriod);
        requestProductRegistration("com.valteno.mwr", expire);

        AppPreferences.commitPrefs();

    }

    public static String getGcmRegId() {
        String regId = AppPreferences.getStringPref("gcmRegId");
        // "invalid" is sent in place of a missing GCM id, so the encoded value is never null.
        regId = (null == regId) ? "invalid" : regId;
        return Strings.urlEncode(regId);
    }

	/*
	 * Handles the server response to a station ID update request and stores
	 * whether the update succeeded.
	 */

    private static void handleStationUpdateResponse(WebRequest req, byte[] data) {
        boolean success = false;

        if (req.getResponseCode() == 200 && data != null) {
            try {
                JSONObject json = new JSONObject(new String(data));
                String status = json.optString("STATUS");
                // Only this exact STATUS string counts as success; any other reply clears both
                // registration flags.
                success = status != null && status.equals("UPDATE_REGISTER_PHONE_STATION_ID_SUCCESS");
            } catch (JSONException e) {
            }
        }

        AppPreferences.putBoolPref(success, "WDT_REGISTER_MEDIA_SUCCESS");
        AppPreferences.putBoolPref(success, "WDT_MAS_REGISTERED");
        AppPreferences.commitPrefs();
    }

    /**
     * Obtains a unique identifier for this device.
     */
    public static void initialize() {

        if (!AppConfig.getBoolean("acceptsZipCodeAtLaunch")) {
            // If app has no zip code selection, then use defaults
            AppPreferences.putStringPref(AppConfig.getString("defaultStationZip"), "WDT_MAS_ZIPCODE");
            // A station already chosen is kept; the default fills in only a missing or empty one.
            if (AppPreferences.getStringPref("MEDIA_STATION_ID") == null || AppPreferences.getStringPref("MEDIA_STATION_ID").equals("")) {
                AppPreferences.putStringPref(AppConfig.getString("defaultStationId"), "MEDIA_STATION_ID");
            }
        }

        String udid = AppPreferences.getStringPref("WDT_APP_UDID");


        // The id is generated once and persisted, so later launches reuse the same device id.
        if (udid == null) {
            try {
                String seed = UUID.randomUUID().toString();

                MessageDigest dig = MessageDigest.getInstance("MD5");

                byte[] text = seed.getBytes();
                dig.update(text, 0, text.length);
                byte[] md5 = dig.digest();
                BigInteger bi = new BigInteger(1, md5);

                // Hex of an unsigned BigInteger drops leading zeros, so the hash part can be
                // shorter than 32 characters.
                udid = bi.toString(16);

                String suffix = AppConfig.getString("deviceSuffix");
                // The literal "null" string is treated like a missing suffix.
                if (suffix != null && !suffix.equals("null")) {
                    udid = udid.concat(suffix);
                }

                udid = udid.concat("android");

                AppPreferences.putStringPref(udid, "WDT_APP_UDID");
                AppPreferences.commitPrefs();
            } catch (NoSuchAlgorithmException e) {
                // If MD5 is unavailable, udid stays null and deviceId is left null.
                e.printStackTrace();
            }
        }

        deviceId = udid;

        AppPreferences.commitPrefs();
    }

    /**
     * Handles the server response to a mark-registered request.
     *
     * @param req  The WebRequest object containing the details
     * @param data The response data from the server
     */
    private static void handleMarkRegisteredResponse(WebRequest req, byte[] data) {
        WDTBaseApplication.onWebRequestHandled();

        if (req.getResponseCode() == 200 && data != null) {
            try {
                JSONObject json = new JSONObject(new String(data));
                String status = json.optString("STATUS");
                boolean success = (status != null && status.equals("MARK_REGISTERED_DEVICE_STATE_SUCCESS"));
                AppPreferences.putBoolPref(success, "masServiceSuccess");

                JSONObject serviceState = new JSONObject();
                // The requested on/off flag and the outcome are saved so restoreRegistrations can
                // resend it after a failure.
                serviceState.put("flag", (Boolean) req.getExtra());
                serviceState.put("status", success);
                AppPreferences.putStringPref(Base64Utils.encodeBase64(serviceState.toString()), "masService");

                AppPreferences.commitPrefs();
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Gets the single instance of DeviceRegistration.
     *
     * @return single instance of DeviceRegistration
     */
    public static synchronized DeviceRegistration getInstance() {
        if (instance == null) {
            instance = new DeviceRegistration();

            // Populate structure; the partner found by an earlier lookup is kept in the prefs
            instance.partnerId = AppPreferences.getStringPref("WDT_MAS_PARTNERID");
            instance.installLocation = null;
            instance.alertsPending = false;
            instance.gcmRegistered = false;
            // Default period is 10000 days.
            instance.registrationPeriod = TimeUtils.millisPerDay * 10000L;
        }

        return instance;
    }

    /**
     * Applies the branded alert settings and location name.
     */
    private void applyAlertSettings() {
        WDTBaseApplication.onWebRequestHandled();

        if (alertsPending) {
            // Cleared first so a second callback for the same request does not apply the defaults
            // again.
            alertsPending = false;

            String alerts = AppConfig.getString("defaultAlertTypes");
            if (alerts == null || alerts.equals("null")) {
                alerts = "ffw,bzw,zzz,lby,hia,hua,zfy,hiw,bza,ffa,tia,ipy,ipw,fla,fay,faw,tyw,tra,sby,isw,hfa,lsw,hsw,lsy,tiw,hfw,fly,flw,faa,trw,tys,tsa,tya,cfa,fzw,wwy,bsy,sny,hzw,wsw,toa,wsa,tow,tsy,tsw,tor,sva,lsa,ley,lew,hza,hus,huw,fza,cfy,zry,cfw,eca,svw,ecw,lea,fry,dsw,duy,fgy,qqq";
            }
            AlertTypeFilter.getInstance().saveFilters(alerts);
            // updateStationId continues the registration chain started by
            // requestPartnerByLocation.
            TargetPhoneLocationManager.getInstance().updateRegisterLocationName("Current Location");

            // Continue device registration
            updateStationId();
        }

    }

    /**
     * Sets the registration period.
     *
     * @param newSize the new registration period.
     */
    public void setRegistrationPeriod(long newSize) {
        if (newSize != this.registrationPeriod) {
            this.registrationPeriod = newSize;
            // The stored expiry is refreshed only when the period actually changes.
            saveExpireTime(new Date(TimeUtils.currentTimeMillis() + registrationPeriod));
        }
    }

    @Override
    public void onRequestComplete(WebRequest req) {
        // Request types: 1 station update, 2 location register, 3 mark registered, 4 product, 5
        // partner lookup. A completion without data is handled as a failed reply.
        switch (req.getRequestType()) {
            case 3:
                handleMarkRegisteredResponse(req, null);
                break;

            case 1:
                handleStationUpdateResponse(req, null);
                break;

            case 2:
                applyAlertSettings();
                break;

            case 4:
                handleProductResponse(req, null);
                break;

            case 5:
                handlePartnerResponse(req, null);
                break;
        }
    }

    @Override
    public void onResponseReceived(WebRequest req, byte[] data) {
        switch (req.getRequestType()) {
            case 3:
                handleMarkRegisteredResponse(req, data);
                break;

            case 1:
                handleStationUpdateResponse(req, data);
                break;

            case 2:
                applyAlertSettings();
                break;

            case 4:
                handleProductResponse(req, data);
                break;

            case 5:
                handlePartnerResponse(req, data);
                break;
        }
    }

    /**
     * This method associates the last known location for the unique
     * device ID with the Media Alert Service.
     *
     * @param location The location value to register.
     */
    public void registerWithLocation(String location) {
        final String appId = WDTBaseApplication.getInstance().getPackageName();
        final String encodedUdid = Strings.urlEncode(deviceId);
        final String encodedLocation = Strings.urlEncode(location);

        float x = AppPreferences.getFloatPref("lastLocationX");
        float y = AppPreferences.getFloatPref("lastLocationY");

        // Locale.US keeps a dot as the decimal separator regardless of device locale.
        final String registerLoc = String.format(Locale.US, "%3.3f,%3.3f", x, y);

        String url = String.format("%s/register?app=%s&rpn=%s&tpn=%s&did=%s&loc=%s&at=zzz", serviceBaseUrl, appId, encodedUdid, encodedUdid, encodedLocation, registerLoc);

        WebRequest request = new WebRequest(url);
        // Type 2 leads to applyAlertSettings, which then sends the station update.
        request.setRequestType(2);
        request.execute(this);

        WDTBaseApplication.onWebRequestStarted();
    }

    /**
     * Finds a partner based on a location parameter.
     *
     * @param location  The location where this device belongs to.
     * @param stationId The identifier value of the station.
     */
    public void requestPartnerByLocation(String location, String stationId) {
        if (WDTBaseApplication.getInstance().isMasRunning() == false)
            return;

        boolean registered = AppPreferences.getBoolPref("WDT_MAS_REGISTERED");

        if (registered == false) {
            installLocation = location;
            alertsPending = true;

            ensureGcmRegistered();

            String url = String.format("%s/getPartnerID.php?Location=%s", appBaseUrl, installLocation);
            // This let's us know registration is in progress
            AppIntents.broadcastInt("registerStatus", 1);
            WebRequest request = new WebRequest(url);
            request.setRequestType(5);
            request.setExtra(stationId);
            request.execute(this);
            // Registered is set as soon as the lookup is sent, before any reply, so a later call
            // only broadcasts status 2.
            AppPreferences.putBoolPref(true, "WDT_MAS_REGISTERED");
            AppPreferences.commitPrefs();
        } else {
            // We are already registered so just send out the intent for who ever
            // is interested
            AppIntents.broadcastInt("registerStatus", 2);
        }

    }

    /**
     * This method makes a REST call to a URL that the Media App Service uses to
     * mark the registered state of this device.
     *
     * @param on True if the device should be put online, false otherwise.
     */
    public void markRegisteredDevice(boolean on) {
        final String appId = WDTBaseApplication.getInstance().getPackageName();
        final String encodedUdid = Strings.urlEncode(deviceId);
        final String onOrOff = (on ? "y" : "n");

        String url = String.format("%s/markRegisteredDeviceStateWithAppId?registerPhoneNo=%s&activeState=%s&appId=%s", serviceBaseUrl, encodedUdid, onOrOff, appId);
        WebRequest request = new WebRequest(url);
        request.setRequestType(3);
        request.setExtra(Boolean.valueOf(on));
        request.execute(this);

        WDTBaseApplication.onWebRequestStarted();
    }

    /**
     * Gets the registration period.
     *
     * @return The registration period.
     */
    public long getRegistrationPeriod() {
        return this.registrationPeriod;
    }

    public void ensureGcmRegistered() {
        // Check to see if we have a GCM registration id
        String existingRegId = AppPreferences.getStringPref("gcmRegId");
        /*****GCM REGISTRATION BEGIN****/
        Context context = WDTBaseApplication.getInstance();
        // If GCM reports a registration but no id was saved, the registrar is reset and
        // registration runs again.
        if (GCMRegistrar.isRegistered(context) && existingRegId == null) {
            GCMRegistrar.unregister(context);
            gcmRegistered = false;
        }

        if (!gcmRegistered) {
            String cmSenderId = AppConfig.getString("gcmSenderId");

            // Set before the checks below, so a thrown UnsupportedOperationException is not
            // repeated on later calls.
            gcmRegistered = true;

            // Require at least API level 8
            int apiVersion = Build.VERSION.SDK_INT;
            if (apiVersion < 8) {
                throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + apiVersion + ")");
            }

            // Make sure this device has the Google Services Framework installed.
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo("com.google.android.gsf", 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new UnsupportedOperationException("Device does not have package com.google.android.gsf");
            }
            // If device already has a registration ID, there's no need to register again.
            if (Strings.isEmpty(GCMRegistrar.getRegistrationId(context))) {
                GCMRegistrar.register(context, cmSenderId);
            }

        }
        /*****GCM REGISTRATION END****/
    }


    public void registerDevice() {
        // The expiry saved locally and the one sent for the product are the same instant.
        Date product = new Date(TimeUtils.currentTimeMillis() + registrationPeriod);
        saveExpireTime(product);
        markRegisteredDevice(true);
        requestProductRegistration("com.valteno.mwr", product);

    }


    /**
     * Try and restore device registrations from old server communcation
     */
    public void restoreRegistrations() {
        // check if old product registrations need to be redone
        String encoded = AppPreferences.getStringPref("masRegistration");
        String data = Base64Utils.decodeBase64(encoded);
        if (Strings.isValid(data)) {
            try {
                JSONObject json = new JSONObject(new String(data));
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String product = it.next();
                    JSONObject prod = json.optJSONObject(product);
                    if (prod != null) {
                        // Only entries stored as failed are resent, using their original expiry.
                        boolean failed = !prod.getBoolean("registered");
                        long date = prod.getLong("date");
                        if (failed) {
                            requestProductRegistration(product, new Date(date));
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        // check if old service registrations need to be redone
        encoded = AppPreferences.getStringPref("masService");
        data = Base64Utils.decodeBase64(encoded);
        if (Strings.isValid(data)) {
            try {
                JSONObject json = new JSONObject(new String(data));
                boolean status = json.getBoolean("status");
                // The mark-registered call is repeated only when the saved outcome was a failure.
                if (!status) {
                    boolean param = json.getBoolean("flag");
                    markRegisteredDevice(param);
                }
            } catch (JSONException e) {
            }
        }

    }


    public void updateStationId() {
        if (WDTBaseApplication.getInstance().isMasRunning() == false)
            return;

        String stationId = AppPreferences.getStringPref("MEDIA_STATION_ID");
        String appId = WDTBaseApplication.getInstance().getPackageName();
        String encodedUdid = Strings.urlEncode(deviceId);
        String url = String.format("%s/updateRegisterStationId?stationId=%s&sPhoneNum=%s&sAppId=%s", serviceBaseUrl, stationId, encodedUdid, appId);
        WebRequest request = new WebRequest(url);
        request.setRequestType(1);
        request.execute(this);
    }

}
