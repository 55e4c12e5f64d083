package com.valteno.android.weatherradio.locations;

import android.app.ProgressDialog;
import android.location.Location;
import android.view.View;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.locationAndSearch.LocationTracker;

import unnamed.LatLonPoint;
import unnamed.ResourceUtils;

/**
 * Handles the "Find Me" button by using the tracker's last known location if it has one, or else
 * by starting location updates that are delivered to the activity through its LocationReceiver
 * method onLocation. In both cases it then shows a cancellable, indeterminate progress dialog and
 * stores it on the activity, where onResults or onError dismiss it. Cancelling the dialog runs
 * SearchCancelListener, which stops the updates and searches.
 */
final class FindMeClickListener implements View.OnClickListener {
    final WDTLocationSearchActivity activity;
    /**
     * Keeps the search activity so it can reach the activity's package-private searcher and dialog
     * fields.
     */
    FindMeClickListener(WDTLocationSearchActivity activity_) { activity = activity_; }
    
    @Override
    public final void onClick(View view) {
        LocationTracker tracker = LocationTracker.getInstance();

        // If there is a valid location, use it
        // instead of looking for a new one
        Location location = tracker.getLastLocation();
        if (location != null) {
            LatLonPoint geoPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
            // With a cached fix no updates are started, so the search begins at once from those
            // coordinates.
            activity.locationSearcher.displayResults(geoPoint);
        } else { // otherwise request location updates
            tracker.startUpdates(activity);            
        }
        
        String message = ResourceUtils.getString2(R.string.findLocationPending);        
        // The last argument makes the dialog cancellable, so the user can back out of the search.
        activity.progressDialog = ProgressDialog.show(activity, "", message, true, true);
        activity.progressDialog.setOnCancelListener(new SearchCancelListener(this));        
    }
}
