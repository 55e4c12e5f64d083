/*
 * Shows a single location on a map with an editable name, for either adding a new location or
 * editing an existing one. onCreate reads the location and the "new" flag from the intent, fills
 * in the name field, centres the map on the point and drops a pin there. It then wires Save to
 * MapSaveClickListener. The package-private fields are shared with that listener and with
 * LocationStatusReceiver, which between onStart and onStop turns status broadcasts into progress
 * dialogs and opens the settings screen.
 */
package com.valteno.android.weatherradio.locations;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.go.abclocal.kgo.android.weather.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.valteno.android.common.application.ApplicationStateConnection;
import com.valteno.android.common.locationAndSearch.WDTLocation;

import java.util.List;

import unnamed.MarkerOverlay;
import unnamed.ResourceUtils;

public final class  WDTLocationMapActivity extends MapActivity {

    private MapView mapView;
    private MarkerOverlay pinOverlay;
             
    boolean isNewLocation;
    WDTLocation location;
    EditText placeNameEdit;
    ProgressDialog progressDialog;

    private ApplicationStateConnection lifecycleHelper;
    private LocationStatusReceiver statusReceiver = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_locationmap);

        mapView = (MapView) findViewById(R.id.mapView);

        location = new WDTLocation();

        // It is created here but registered only in onStart, so broadcasts are received only while
        // the activity is started.
        statusReceiver = new LocationStatusReceiver(this);

        // Read the location and whether it is a new one from the intent
        Intent callingIntent = getIntent();
        // The intent must carry a "location" extra, and this value replaces the placeholder above.
        // When the "new" flag is missing, it defaults to editing an existing location.
        location = (WDTLocation)callingIntent.getParcelableExtra("location");
        isNewLocation = callingIntent.getBooleanExtra("new", false);
        
        Button addButton = (Button) findViewById(R.id.sidebarContentRightButton);
        addButton.setText("Save");
        
        TextView mapTitle = (TextView) findViewById(R.id.sidebarContentTitle);
        TextView instructions = (TextView) findViewById(R.id.instructions);
        String s = ResourceUtils.getString2(R.string.editLocationInstructions);
        // Only the title differs between the two modes, and both show the same instructions.
        if (isNewLocation) {
        	mapTitle.setText("Add Location");
        	instructions.setText(s);
        }
        else {
        	mapTitle.setText("Location");
        	instructions.setText(s);        	
        }

    	placeNameEdit = (EditText) findViewById(R.id.placename);
        placeNameEdit.setText(location.getLocationName());

        // Center the map and add the location pin
        float locationLatitude = location.getLatitude();
        float locationLongitude = location.getLongitude();
        // GeoPoint takes whole microdegrees, so each coordinate is scaled by one million and
        // truncated. For example, a latitude of 37.5 becomes 37500000.
        int locationLatitude6 = (int) (locationLatitude * 1E6f);
        int locationLongitude6 = (int) (locationLongitude * 1E6f);
        GeoPoint myGeoPoint = new GeoPoint(locationLatitude6, locationLongitude6);

        MapController mapControll = mapView.getController();
        mapControll.setCenter(myGeoPoint);
        // Zoom level 11 is a fixed, city-scale view, whatever the location.
        mapControll.setZoom(11);        

        // Add the pin
        Resources loadedResources = getResources();

        Drawable pinDrawable = loadedResources.getDrawable(R.drawable.map_pin_no_shadow);
        pinOverlay = new MarkerOverlay(pinDrawable);

        GeoPoint pointFGeoPoint = new GeoPoint(locationLatitude6, locationLongitude6);
        OverlayItem overlayitem =  new OverlayItem(pointFGeoPoint, "", "");

        List<Overlay> mapOverlays = mapView.getOverlays();
        // The pin overlay holds one item at the same point the map is centred on.
        pinOverlay.addItem(overlayitem);
        mapOverlays.add(pinOverlay);
        
        addButton = (Button) findViewById(R.id.sidebarContentRightButton);
        addButton.setText("Save");
        // Only the listener attached here handles Save, which writes through MapSaveClickListener.
        addButton.setOnClickListener(new MapSaveClickListener(this));

        lifecycleHelper = new ApplicationStateConnection();
    }

    @Override
    protected final boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected final void onStart() {
        super.onStart();

        // Pairs with unregister in onStop, so the receiver never stays registered after the
        // activity stops.
        statusReceiver.register(this);
        
        lifecycleHelper.bind(this);
    }

    @Override
    protected final void onStop() {
        super.onStop();

        statusReceiver.unregister(this);
        
        lifecycleHelper.unbind(this);
    }
}
