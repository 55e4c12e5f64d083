package com.valteno.android.common.locationAndSearch;

import com.valteno.android.common.networking.WebRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.LatLonPoint;

/**
 * Location search over a place-name search service: places by name, or the place nearest to a
 * point. The service answers JSON {"geonames": [{"name", "adminCode1", "lat", "lng"}, ...]}.
 */
public final class GeoNamesSearch extends BaseLocationSearch {
    /**
     * %s takes the URL-encoded place name.
     */
    static final String searchUrl = "http://geonames.example/searchJSON?q=%s&maxRows=10";

    /**
     * Takes the latitude and longitude in degrees.
     */
    static final String nearbyUrl = "http://geonames.example/findNearbyPlaceNameJSON?lat=%.5f&lng=%.5f";

    public GeoNamesSearch(LocationSearchCallback callback) {
        super(callback);
    }

    /**
     * Looks up the place nearest to the point; its results keep the point's own coordinates under
     * the place's name.
     */
    @Override
    public final void displayResults(LatLonPoint place) {
        // Set before the request so that parseResults gives this reply's results the point's own
        // coordinates.
        this.searchPoint = place;
        // Locale.US keeps a dot as the decimal mark whatever the device locale; e.g. 40.7128 goes
        // out as 40.71280.
        trackRequest(new WebRequest(String.format(Locale.US, nearbyUrl, place.getLatitude(), place.getLongitude())));
    }

    /**
     * Looks up the places of that name.
     */
    @Override
    public final void performSearch(String place) {
        // Cleared so that name results carry each place's own lat and lng.
        this.searchPoint = null;
        try {
            trackRequest(new WebRequest(String.format(searchUrl, URLEncoder.encode(place, "UTF-8"))));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the places found, or null when the reply can't be read
     */
    @Override
    public final ArrayList parseResults(String response) {
        ArrayList results = new ArrayList();
        try {
            JSONArray places = new JSONObject(response).getJSONArray("geonames");
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                String name = place.getString("name");
                // optString gives "" when the key is absent, so the name then stands alone:
                // "Springfield, IL" or "Springfield".
                String region = place.optString("adminCode1");
                WDTLocation location = new WDTLocation();
                location.setLocationName(region.length() > 0 ? name + ", " + region : name);
                if (this.searchPoint != null) {
                    location.setLatitude((float) this.searchPoint.getLatitude());
                    location.setLongitude((float) this.searchPoint.getLongitude());
                } else {
                    location.setLatitude((float) place.getDouble("lat"));
                    location.setLongitude((float) place.getDouble("lng"));
                }
                results.add(location);
            }
        } catch (JSONException e) {
            // A missing name, lat or lng in any one place, or a malformed reply, drops every
            // result, not just that entry.
            return null;
        }
        return results;
    }
}
