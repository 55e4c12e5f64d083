package com.valteno.android.common.locationAndSearch;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named place: a saved location, the current location, or a search result. Saved lists are kept
 * as a JSON array of objects with the same keys the MAS target phone list uses.
 */
public final class WDTLocation implements Parcelable {
    private String locationName;
    private float latitude;
    private float longitude;
    /**
     * The MAS target phone number of this location; null until the server has one for it.
     */
    private String phoneNumber;
    private String zipCode;
    /**
     * True for a location that follows the device (location based service) rather than a fixed
     * place.
     */
    private boolean lbs;

    /**
     * Reads the fields in the same order writeToParcel writes them; change both together.
     */
    public static final Parcelable.Creator<WDTLocation> CREATOR = new Parcelable.Creator<WDTLocation>() {
        @Override
        public WDTLocation createFromParcel(Parcel in) {
            WDTLocation location = new WDTLocation();
            location.locationName = in.readString();
            location.latitude = in.readFloat();
            location.longitude = in.readFloat();
            location.phoneNumber = in.readString();
            location.zipCode = in.readString();
            // lbs travels as an int, 1 for true and 0 for false.
            location.lbs = (in.readInt() != 0);
            return location;
        }

        @Override
        public WDTLocation[] newArray(int size) {
            return new WDTLocation[size];
        }
    };

    public WDTLocation() {
    }

    public final String getLocationName() {
        return locationName;
    }

    public final void setLocationName(String name) {
        this.locationName = name;
    }

    public final float getLatitude() {
        return latitude;
    }

    public final void setLatitude(float lat) {
        this.latitude = lat;
    }

    public final float getLongitude() {
        return longitude;
    }

    public final void setLongitude(float lon) {
        this.longitude = lon;
    }

    public final void setZipCode(String zip) {
        this.zipCode = zip;
    }

    /**
     * The MAS target phone number, or for a location the server does not know, its coordinates
     * (longitude first, as the MAS calls send them), so it can still be picked out of the list.
     */
    public final String getPhoneNumber() {
        if (phoneNumber != null) {
            return phoneNumber;
        }
        // Three decimals, longitude first; e.g. latitude 40.7128 and longitude -74.006 give
        // "-74.006,40.713".
        return String.format(Locale.US, "%.3f,%.3f", Float.valueOf(longitude), Float.valueOf(latitude));
    }

    public final boolean isLbs() {
        return lbs;
    }

    public final void markLbs() {
        this.lbs = true;
    }

    /**
     * A text that tells locations apart: the name and coordinates. Used as a cache key and to find
     * duplicates.
     */
    public final String describe() {
        // Four decimals, e.g. "Boston (42.3601, -71.0589)"; a null name prints as "null".
        return String.format(Locale.US, "%s (%.4f, %.4f)", locationName, Float.valueOf(latitude), Float.valueOf(longitude));
    }

    public final GeoPoint toGeoPoint() {
        // GeoPoint takes microdegrees, rounded; e.g. 42.3601 becomes 42360100.
        return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
    }

    /**
     * The name, as list adapters show it.
     */
    @Override
    public final String toString() {
        return locationName;
    }

    /**
     * Reads one entry of a MAS target phone list or of a saved list; latitude and longitude must
     * be present.
     */
    public static WDTLocation fromJson(JSONObject json) throws JSONException {
        WDTLocation location = new WDTLocation();
        // Absent keys stay null, so getPhoneNumber falls back to the coordinates.
        location.locationName = json.optString("LOCATION_NAME", null);
        // getDouble throws when the key is missing, which stops fromJsonArray at this entry.
        location.latitude = (float) json.getDouble("LATITUDE");
        location.longitude = (float) json.getDouble("LONGITUDE");
        location.phoneNumber = json.optString("TARGET_PHONE_NO", null);
        location.zipCode = json.optString("ZIP_CODE", null);
        location.lbs = json.optBoolean("LBS", false);
        return location;
    }

    private JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("LOCATION_NAME", locationName);
        json.put("LATITUDE", (double) latitude);
        json.put("LONGITUDE", (double) longitude);
        // Putting a null removes the key, so null fields are left out and fromJson reads them back
        // as null.
        json.put("TARGET_PHONE_NO", phoneNumber);
        json.put("ZIP_CODE", zipCode);
        json.put("LBS", lbs);
        return json;
    }

    /**
     * Serialises the list for saving. Every element must be a WDTLocation. If an entry fails to
     * convert, the loop ends and the entries before it are kept.
     */
    public static String toJsonArray(ArrayList locations) {
        JSONArray array = new JSONArray();
        try {
            for (Object location : locations) {
                array.put(((WDTLocation) location).toJson());
            }
        }
        catch (JSONException e) {
        }
        return array.toString();
    }

    /**
     * Returns an empty list, never null, for a missing or unreadable string.
     */
    public static ArrayList fromJsonArray(String jsonString) {
        ArrayList locations = new ArrayList();
        if ((jsonString == null) || (jsonString.length() == 0)) {
            return locations;
        }
        try {
            JSONArray array = new JSONArray(jsonString);
            // A bad entry stops the read; the entries read before it stay in the list.
            for (int i = 0; i < array.length(); ++i) {
                locations.add(fromJson(array.getJSONObject(i)));
            }
        }
        catch (JSONException e) {
        }
        return locations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match CREATOR.createFromParcel.
        out.writeString(locationName);
        out.writeFloat(latitude);
        out.writeFloat(longitude);
        out.writeString(phoneNumber);
        out.writeString(zipCode);
        out.writeInt(lbs ? 1 : 0);
    }
}
