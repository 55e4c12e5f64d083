package com.valteno.android.weatherradio.locations;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.ApplicationStateConnection;
import com.valteno.android.common.locationAndSearch.BaseLocationSearch;
import com.valteno.android.common.locationAndSearch.GeoNamesSearch;
import com.valteno.android.common.locationAndSearch.LocationReceiver;
import com.valteno.android.common.locationAndSearch.LocationSearchCallback;
import com.valteno.android.common.locationAndSearch.LocationTracker;
import com.valteno.android.common.locationAndSearch.WDTLocation;

import java.util.ArrayList;

import unnamed.AppIntents;
import unnamed.LatLonPoint;
import unnamed.UiUtils;

/**
 * Lets the user find a location either by typing a place name or by pressing "Find Me", then lists
 * the matches and opens the map screen for the chosen one. Typed text goes through
 * SearchKeyListener to locationSearcher. A device fix goes from FindMeClickListener or onLocation
 * to displayResults. Results and errors return through onResults and onError, which close the
 * shared progressDialog. The package-private fields are shared with those listener classes, and
 * leaving the foreground stops updates and searches.
 */
public class WDTLocationSearchActivity extends Activity
                                       implements AdapterView.OnItemClickListener,
                                                  LocationSearchCallback,
                                                  LocationReceiver {

    BaseLocationSearch locationSearcher;
    ProgressDialog progressDialog;
    EditText searchEditText; 
    
    private ArrayList results;
    private ListView resultsList;
         
    private ApplicationStateConnection lifecycleHelper;

    /**
     * Also called from SearchCancelListener. It stops the tracker and cancels any searches in
     * progress, so no results arrive after the user backs out.
     */
    final void stopLocationUpdates() {
        LocationTracker.getInstance().stopUpdates();
        if (locationSearcher != null) {
            locationSearcher.cancelAll();
        }        
    }
    
    /**
     * Nulling the field makes repeated calls harmless and lets FindMeClickListener create a new
     * dialog later.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    @Override
    public final void onLocation(Location location) {
        // Updates stop on the first fix, so each "Find Me" press starts at most one coordinate
        // search.
        LocationTracker.getInstance().stopUpdates();
        LatLonPoint geoPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
        locationSearcher.displayResults(geoPoint);
    }
    
    @Override
    public final void onError(String e) {
        dismissProgress();
        // A null message closes the dialog without showing an alert.
        if (e != null) {
            UiUtils.showAlert(this, "Error determining location", e);
        }
    }
    
    @Override
    public final void onResults(ArrayList results) {
        dismissProgress();
        this.results = results;
        // A null list is treated as a connection failure and shows an alert. An empty list still
        // sets an empty adapter and shows a "not found" toast.
        if (this.results != null) {
        	// Display results in a list view 
            ArrayAdapter<?> adapter = new ArrayAdapter(this, R.layout.listitem_locationsearchresult, WDTLocationSearchActivity.this.results);
            resultsList.setAdapter(adapter);
             
            resultsList.setItemsCanFocus(false);
            resultsList.setOnItemClickListener(this);
            
            // Show a message when no results are found
            if (this.results.size() == 0)
            	Toast.makeText(this, "Location not found, please check the spelling", Toast.LENGTH_SHORT).show();
        } else {
        	UiUtils.showAlert(this, "Location not found", "Can not connect to server, it may be down or the network may not be available. Please try after sometime.");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locationsearch);
                
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        resultsList = (ListView) findViewById(R.id.searchResults);
        searchEditText.setOnKeyListener(new SearchKeyListener(this));
        
        // The activity is passed in as the LocationSearchCallback that receives onResults and
        // onError.
        locationSearcher = new GeoNamesSearch(this);
       
        Button findButton = (Button) findViewById(R.id.sidebarContentRightButton);
        findButton.setText("Find Me");
        findButton.setOnClickListener(new FindMeClickListener(this));
        
        TextView activityTitle = (TextView) findViewById(R.id.sidebarContentTitle);
        activityTitle.setText("Add Location");

        lifecycleHelper = new ApplicationStateConnection();
    }
            
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Each list entry is expected to be a WDTLocation, since the adapter is built from the
        // results list.
        WDTLocation item = (WDTLocation) resultsList.getItemAtPosition(position);

        Intent mapIntent = new Intent(this, WDTLocationMapActivity.class);
        // REORDER_TO_FRONT brings back a map activity that is already in the task instead of
        // stacking a new one.
        mapIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Search results are always opened in "new" mode, so saving adds them rather than renaming
        // one.
        mapIntent.putExtra("new", true);
        mapIntent.putExtra("location", item);
        
        // If config was passed on to this activity, then pass it on again
        String config = getIntent().getStringExtra(AppIntents.qualify("locationSettingsConfig"));
        if (config != null) {
        	// The config is forwarded under the same key, which
        	// LocationStatusReceiver.openSettings then reads from the map activity's intent.
        	mapIntent.putExtra(AppIntents.qualify("locationSettingsConfig"), config);
        }

        startActivity(mapIntent);   
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stopping in onPause keeps location updates and searches from running while the screen is
        // not in the foreground.
        stopLocationUpdates();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Pairs with unbind in onStop.
        lifecycleHelper.bind(this);
    }
        
    @Override
    protected void onStop() {
        super.onStop();

        lifecycleHelper.unbind(this);
    }
}
