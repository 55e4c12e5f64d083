/*
 * Hosts the weather radar map: a map view carrying a radar overlay, pins for saved locations, an
 * optional location overlay, a legend image and a slide-in panel for choosing an overlay product.
 * onCreate restores center, zoom and product from launch extras or preferences, builds the
 * overlays, applies the product through ProductChangeListener and tags each toolbar button for
 * ToolbarClickListener. The listener classes share state through the package-private fields here.
 * Settings dialog 7 sends its segmented groups to onCheckedChanged and its seek bar to the opacity
 * handlers. onPause stops loading and saves map state, and onResume reloads or rebuilds the
 * overlay.
 */
package com.valteno.android.weatherradio.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.go.abclocal.kgo.android.weather.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.SafeJsonObject;
import com.valteno.android.common.locationAndSearch.TargetPhoneLocationManager;
import com.valteno.android.common.locationAndSearch.WDTLocation;
import com.valteno.android.common.store.StoreManager;
import com.valteno.android.weatherradio.core.WDTBaseMapActivity;
import com.valteno.android.weatherradio.gui.WDTSegmentedRadioGroup;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.AppPreferences;
import unnamed.MarkerOverlay;
import unnamed.RadarOverlay;
import unnamed.SourceListener;
import unnamed.Strings;

public class WDTMapActivity extends WDTBaseMapActivity implements DialogInterface.OnDismissListener,
        Animation.AnimationListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    
    MapView mapView;
    MyLocationOverlay locationOverlay;
    /**
     * This is the map view's own list from getOverlays, so adding or removing here changes what
     * the map draws. It is set by createRadarOverlay.
     */
    List overlays;
    
    /**
     * Null after onPause during animation, until ToolbarClickListener rebuilds it on resume.
     */
    RadarOverlay radarOverlay;
    MarkerOverlay productOverlay;
    
    /**
     * The selected product id. The value "overlaynone" means no product overlay and keeps the
     * legend from fading.
     */
    String productId;
    /**
     * Passed as the second argument of setSource; it is filled from the tapped product's
     * layerName.
     */
    String overlayParams;
    String overlayStyle;
    /**
     * Base layer name from string resources. It is radar by default and switches to clouds in the
     * settings dialog.
     */
    String weatherLayer;
    /**
     * Overlay alpha, 128 by default. The seek bar updates it while dragging, and the value is
     * applied on release.
     */
    int opacity;
    
    /**
     * Flipped, not set, by product changes and the layers button. It starts false, so the product
     * applied in onCreate flips it to true.
     */
    boolean legendVisible;
    ImageView legendView;
    TextView titleView;
    
    ProgressBar progressBar;
    
    /**
     * Each fade is kept so that onAnimationEnd can tell by reference which one finished.
     */
    Animation fadeInAnimation;
    Animation fadeOutAnimation;

    WDTWeatherOverlaysPanel overlaysPanel;

    /**
     * These mirror the locate and animate toggles, and ToolbarClickListener flips them on each
     * tap.
     */
    boolean locating;
    boolean animating;
    
    // reload the radar overlay with the current layer settings
    final void refreshOverlay() {
        // Does nothing while the overlay is absent, as after onPause during animation.
        if (this.radarOverlay != null) {
            this.radarOverlay.setSource(this.weatherLayer, this.overlayParams, this.overlayStyle);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        
        // reset animations
        if (animation == fadeInAnimation) {
            // A finished fade-in only drops its reference; the legend stays visible.
            this.fadeInAnimation = null;
        } else if (animation == fadeOutAnimation) {
            this.fadeOutAnimation = null;
            // The legend is hidden only once the fade has finished, so the fade itself stays on
            // screen.
            this.legendView.setVisibility(View.GONE);
        }        
    }



    @Override
    public void onAnimationRepeat(Animation animation) {
        // not used
    }



    @Override
    public void onAnimationStart(Animation animation) {
        // not used
    }



    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        
        // which group changed?
        if (group.getId() == R.id.segmentBaseMap) {
            
            // Stays empty, and is logged that way, if checkedId matches neither roads nor
            // satellite.
            String baseMap = "";
            
            switch (checkedId) {
                // roads?
                case R.id.roads:
                    mapView.setSatellite(false);
                    baseMap = "standard";
                    break;
                    
                // satellite?
                case R.id.satellite:
                    mapView.setSatellite(true);
                    baseMap = "satellite";
                    break;
            }
            
            SafeJsonObject extras = new SafeJsonObject();
            extras.put("wdtBaseMap", baseMap);
            trackEvent("baseMapChanged", extras);
            
        } else if (group.getId() == R.id.segmentWeatherLayer) {
            
            ImageView baseLayerLegend = (ImageView) findViewById(R.id.baseLayerLegend);
            
            switch (checkedId) {
                // radar?
                case R.id.radar:
                    weatherLayer = getString(R.string.radarBaseLayer);
                    baseLayerLegend.setImageResource(R.drawable.map_legend_radar);
                    break;
                    
                // clouds?
                case R.id.clouds:
                    weatherLayer = getString(R.string.cloudsBaseLayer);
                    baseLayerLegend.setImageResource(R.drawable.map_legend_clouds);
                    break;
            }
            
            SafeJsonObject extras = new SafeJsonObject();
            extras.put("$weatherLayer", weatherLayer);
            
            trackEvent("weatherLayerChanged", extras);
            // Reloads the radar with the new layer name right away.
            refreshOverlay();
            
        } else if (group.getId() == R.id.segmentAlertLegend) {
            
            // Starts as visible, so a checkedId matching neither button shows the legend.
            int visible = View.VISIBLE;
            
            switch (checkedId) {
                // show by default
                case R.id.showAlertLegend:
                    visible = View.VISIBLE;
                    break;
                    
                // hidden?
                case R.id.hideAlertLegend:
                    // INVISIBLE keeps the legend's space in the layout, unlike the GONE used after
                    // a fade-out.
                    visible = View.INVISIBLE;
                    break;
            }
            
            // Sets visibility directly without touching legendVisible, so the next product change
            // or layers tap still flips the flag from its old value.
            legendView.setVisibility(visible);            
            
            SafeJsonObject extras = new SafeJsonObject();
            extras.put("$alertLegendChanged", (visible == View.VISIBLE ? "show" : "hide"));
            
            trackEvent("alertLegendChanged", extras);
        }
        
    }
    
    // callable when product changes
    SourceListener overlayListener = new ProductChangeListener(this);

    /**
     * Field initializers run before onCreate, so these listeners already exist when onCreate wires
     * them. Each one holds this activity.
     */
    Runnable firstFixRunnable = new LastFixCenterTask(this);
    
    View.OnClickListener buttonListener = new ToolbarClickListener(this);



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // check for launch extras
        SafeJsonObject extras = getExtras();
        
        // support modal windows
        if (extras.getBoolean("isModal")) {
            // Modal launches use a layout without the sidebar, and onPause then skips saving map
            // state.
            setContentView(R.layout.sidebarcontent_map_nosidebar);
        } else {
            setContentView(R.layout.activity_map);
        }
        
        mapView = (MapView) findViewById(R.id.mapView);
        
        // store map instance
        WDTBaseApplication.getInstance().setMapView(mapView);
        
        // set defaults
        this.weatherLayer = getString(R.string.radarBaseLayer);
        
        // get label view
        this.titleView = (TextView) findViewById(R.id.sidebarContentTitle);
        
        // get progress bar
        this.progressBar = (ProgressBar) findViewById(R.id.animationProgress);
        
        // Extras hold microdegree integers. A value of 0 counts as unset and falls back to the
        // saved preference, so a launch centered on exactly 0 latitude uses the stored latitude
        // instead.
        int lat = extras.getInt("mapCenterLat");
        int lon = extras.getInt("mapCenterLon");
        int zoom = extras.getInt("mapZoom");
    	
        // handle defaults
        if (lat == 0) {
            lat = AppPreferences.getPrefInt("mapCenterLat");
        }
        if (lon == 0) {
            lon = AppPreferences.getPrefInt("mapCenterLon");
        }
        if (zoom == 0) {
            zoom = AppPreferences.getPrefInt("mapZoom");
        }
        
        GeoPoint center = new GeoPoint(lat, lon);
        
        // map view settings
        MapController controller = this.mapView.getController();
        // Center and zoom go straight to the controller, before any overlay is added.
        controller.setCenter(center);
        controller.setZoom(zoom);
        
        // flags
        this.legendVisible = false;
        this.animating = false;
        // Flags and opacity are set before createRadarOverlay, which reads opacity.
        // addLocationPins has to follow it, because it adds to the overlays list that
        // createRadarOverlay fetches.
        this.locating = false;
        
        // set default
        this.opacity = 128; // half alpha
        
        // create overlay
        createRadarOverlay();
        
        // add pins for saved locations
        addLocationPins();
        
        // hide paid features?
        if (AppConfig.getBoolean("blockPaidFeatures")) {
            // INVISIBLE alone would keep the button's slot, so its width is also set to 0 to close
            // the gap.
            ToggleButton layersButton = (ToggleButton) findViewById(R.id.layersButton);
            layersButton.setVisibility(View.INVISIBLE);
            layersButton.getLayoutParams().width = 0;
        }        
        
        // overlay legend
        this.legendView = (ImageView) findViewById(R.id.overlayLegend);
        this.legendView.setVisibility(View.VISIBLE);
        
        // show overlays the user can select
        this.overlaysPanel = (WDTWeatherOverlaysPanel) findViewById(R.id.overlaysListPanel);
        // The list is built first with the default product. It is rebuilt below if the stored or
        // requested product is valid.
        this.overlaysPanel.initOverlays(this, getString(R.string.defaultWeatherOverlay));
        this.overlaysPanel.setOverlayListener(overlayListener);
        
        // These locals shadow the fields. The fields receive these values only through
        // onSourceSelected below.
        String productId = AppPreferences.getStringPref("mapSevereOvlyProduct");
        String overlayParams = AppPreferences.getStringPref("mapOvlyParmsFormat");
        String overlayStyle = AppPreferences.getStringPref("mapOverlayStyle");
        
        // only load overlays if not prevented
        if (!StoreManager.getInstance().isMapOverlaysEnabled()) {
            // The product is forced to none when overlays are not purchased, even if a launch
            // extra asks for one; so is its layer format, which a paid session may have stored.
            productId = "overlaynone";
            overlayParams = getString(R.string.defaultLayerParams);
        } else {
            // use the requested product if valid
            String extraProductId = extras.getString("productId");
            // A valid launch extra replaces the stored product, and only when overlays are
            // purchased.
            if (Strings.isValid(extraProductId)) {
                productId = extraProductId;                
            }
        }
        
        if (Strings.isValid(productId)) {
            // Rebuilds the list and checks the row for this product.
            this.overlaysPanel.initOverlays(this, productId);
        }        
        
        // load current product details
        overlayListener.onSourceSelected(productId, overlayParams, overlayStyle);
        
        // setup locate button
        ToggleButton locateButton = (ToggleButton) findViewById(R.id.locateButton);
        // Each button's tag selects its case in ToolbarClickListener, and all five buttons share
        // that one listener.
        locateButton.setTag(ToolbarButton.LOCATE);
        locateButton.setOnClickListener(buttonListener);
        
        // setup share button
        Button shareButton = (Button) findViewById(R.id.shareButton);
        shareButton.setTag(ToolbarButton.SHARE);
        shareButton.setOnClickListener(buttonListener);
        
        // setup layers button
        ToggleButton layersButton = (ToggleButton) findViewById(R.id.layersButton);
        layersButton.setTag(ToolbarButton.LAYERS);
        layersButton.setOnClickListener(buttonListener);
        
        // animate button
        ToggleButton animateButton = (ToggleButton) findViewById(R.id.animateButton);
        animateButton.setTag(ToolbarButton.ANIMATE);
        animateButton.setOnClickListener(buttonListener);
        
        // map info button
        ToggleButton infoButton = (ToggleButton) findViewById(R.id.infoButton);
        infoButton.setTag(ToolbarButton.SETTINGS);
        infoButton.setOnClickListener(buttonListener);
        
        // This check comes after onSourceSelected, which flips legendVisible but starts no fade
        // for overlaynone, so the legend is hidden outright here instead.
        if (productId.equals("overlaynone")) {
            this.legendView.setVisibility(View.INVISIBLE);
        }
    }



    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids other than 7 return null.
        Dialog dialog = null;
        
        switch (id) {
            case 7:
                LayoutInflater factory = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The three segmented groups all report to this activity's onCheckedChanged, which
                // tells them apart by group id.
                View overlaySettingsLayout = factory.inflate(R.layout.dialog_overlaysettings, (ViewGroup) findViewById(R.id.layout_root));
                
                // handle base map changes
                ((WDTSegmentedRadioGroup) overlaySettingsLayout.findViewById(R.id.segmentBaseMap)).setOnCheckedChangeListener(this);
                
                // base layer changes
                ((WDTSegmentedRadioGroup) overlaySettingsLayout.findViewById(R.id.segmentWeatherLayer)).setOnCheckedChangeListener(this);
                
                // alert legend changes
                ((WDTSegmentedRadioGroup) overlaySettingsLayout.findViewById(R.id.segmentAlertLegend)).setOnCheckedChangeListener(this);
                
                // setup seekbar
                SeekBar opacityAdjuster = (SeekBar) overlaySettingsLayout.findViewById(R.id.opacity);
                // Seeded with the current opacity so the slider matches the overlay.
                opacityAdjuster.setProgress(this.opacity);
                opacityAdjuster.setOnSeekBarChangeListener(this);
                
                // dismiss
                Button mapInfoDialogDismiss = (Button) overlaySettingsLayout.findViewById(R.id.dismissButton);
                mapInfoDialogDismiss.setOnClickListener(new DismissClickListener(this));
                
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(overlaySettingsLayout);
                // Android caches a dialog made in onCreateDialog, so this setup runs once per
                // activity instance.
                dialog = builder.create();
                // Dismissal by any route, including the back key, unchecks the info toggle through
                // onDismiss.
                dialog.setOnDismissListener(this);
                break;
        }
        
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        
        // reset toggle button state
        ((ToggleButton) findViewById(R.id.infoButton)).setChecked(false);        
    }


    /**
     * Builds a radar overlay with no progress display, the title view as its label and the current
     * opacity, then appends it to the map's overlay list. progressBar and titleView must be looked
     * up before this call so the overlay receives them.
     */
    void createRadarOverlay() {
        
        // create radar overlay
        this.radarOverlay = new RadarOverlay(this, this.mapView, this.progressBar);
        this.radarOverlay.setShowProgress(false);
        this.radarOverlay.setLabelView(this.titleView);
        this.radarOverlay.setAlpha(this.opacity);
        
        // get collection of overlays
        this.overlays = this.mapView.getOverlays();
        
        this.overlays.add(this.radarOverlay);
    }


    private void addLocationPins() {
        
        // pin every saved location
        ArrayList locations = (ArrayList) TargetPhoneLocationManager.getInstance().getLocations().clone();
        // The manager's list is copied first, so the loop walks a snapshot. No marker overlay is
        // added when there are no saved locations.
        if (locations != null && locations.size() > 0) {
            Drawable pin = getResources().getDrawable(R.drawable.map_pin_no_shadow);
            this.productOverlay = new MarkerOverlay(pin);
            for (WDTLocation location : (ArrayList<WDTLocation>) locations) {
                GeoPoint point = location.toGeoPoint();
                // Markers carry an empty title and snippet, so only the position is used.
                OverlayItem item = new OverlayItem(point, "", "");
                this.productOverlay.addItem(item);
            }
            this.overlays.add(this.productOverlay);
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        
        // stop any pending downloads
        this.radarOverlay.stopLoading();
        
        // clear if animating
        if (this.animating) {
            // An animating overlay is discarded whole, and onResume rebuilds it through the
            // animate button.
            this.overlays.remove(this.radarOverlay);
            this.radarOverlay = null;
        }
        
        //- store map state
        if (!getExtras().getBoolean("isModal")) {
	    	// Map state and product selection are saved only for non-modal use, and onCreate reads
	    	// them back on the next launch.
	    	GeoPoint center = mapView.getMapCenter();
	
	        int lat = center.getLatitudeE6();
	        int lon = center.getLongitudeE6();
	        int zoom = mapView.getZoomLevel();
	                
	        AppPreferences.putIntPref(lat, "mapCenterLat");
	        AppPreferences.putIntPref(lon, "mapCenterLon");
	        AppPreferences.putIntPref(zoom, "mapZoom");
	        
	        AppPreferences.putStringPref(this.productId, "mapSevereOvlyProduct");
	        AppPreferences.putStringPref(this.overlayParams, "mapOvlyParmsFormat");
	        AppPreferences.putStringPref(this.overlayStyle, "mapOverlayStyle");
	        
	        // A single commit covers all six values.
	        AppPreferences.commitPrefs();
        }
        
    }



    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only stores the value during a drag; the overlay changes in onStopTrackingTouch.
        this.opacity = progress;
    }



    @Override
    protected void onResume() {
        super.onResume();
        
        // animating in background?
        if (this.animating) {
            ToggleButton animateButton = (ToggleButton) findViewById(R.id.animateButton);
            // performClick flips the toggle and runs the ANIMATE case. That case sets animating to
            // false, rebuilds the overlay that onPause cleared and shows a single frame, so the
            // map resumes with still radar.
            animateButton.performClick();
        } else {
            // Reloads the still overlay, which onPause only stopped.
            refreshOverlay();
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        
    }



    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    	// NOT USED
    }



    @Override
    protected void onStop() {
        super.onStop();
    }



    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Applied once per drag, when the finger lifts.
        this.radarOverlay.setAlpha(opacity);
        
        SafeJsonObject extras = new SafeJsonObject();
        // Float.toString logs an opacity of 128 as "128.0".
        extras.put("$weatherOpacity", Float.toString((opacity)));
        trackEvent("weatherOpacityChanged", extras);
    }
}
