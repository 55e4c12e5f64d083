/*
 * Dispatches taps on the map toolbar by the ToolbarButton tag that each button receives in
 * WDTMapActivity.onCreate, and works directly on that activity's fields. Settings opens dialog 7.
 * Animate rebuilds the radar overlay with five frames or one. Layers slides the overlays panel and
 * fades the legend, or opens the store when overlays are not bought. Share sends an image of the
 * content view, and locate adds or removes a location overlay.
 */
package com.valteno.android.weatherradio.map;

import android.view.animation.AnimationUtils;
import android.view.View;

import com.go.abclocal.kgo.android.weather.R;
import com.google.android.maps.MyLocationOverlay;
import com.valteno.android.common.store.StoreManager;

import unnamed.AppConfig;
import unnamed.ImageUtils;

final class ToolbarClickListener implements View.OnClickListener {
    final WDTMapActivity activity;


    ToolbarClickListener(final WDTMapActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(View view) {
        // The tag is the only thing that tells the buttons apart, so a view reaching here must
        // carry one of the enum values.
        ToolbarButton button = (ToolbarButton) view.getTag();
        switch (button) {

        // reveal settings popup
        case SETTINGS:
            activity.showDialog(7);
            break;


        case ANIMATE:
            activity.animating = !activity.animating;
            
            // recreate overlay if needed
            if (activity.radarOverlay != null) {
                // The existing overlay stops its downloads and leaves the list here. The same
                // object is appended again below with its new frame count.
                activity.radarOverlay.stopLoading();
                activity.overlays.remove(activity.radarOverlay);
            } else {
                // This is reached when radarOverlay is null, as onPause leaves it after being
                // paused during animation.
                activity.createRadarOverlay();
            }
            
            // load animation if animating
            if (activity.animating) {
                activity.radarOverlay.setShowProgress(true);
                // Five frames turn on the loop with a progress bar. One frame is a still image,
                // and the bar is hidden because no loop is loading.
                activity.radarOverlay.setFrameCount(5);
            } else {
                activity.radarOverlay.setShowProgress(false);
                activity.radarOverlay.setFrameCount(1);
                activity.progressBar.setVisibility(View.INVISIBLE);
            }
            
            // Reapplies the layer source and then the current opacity before the overlay goes back
            // on the map.
            activity.refreshOverlay();
            activity.radarOverlay.setAlpha(activity.opacity);
            activity.overlays.add(activity.radarOverlay);
            
            break;


        case LAYERS:
            // check for overlays purchase
            if (StoreManager.getInstance().isMapOverlaysEnabled()) {
                
                // The panel is looked up again on each tap instead of reusing the field set in
                // onCreate.
                activity.overlaysPanel = 
                    (WDTWeatherOverlaysPanel) activity.findViewById(R.id.overlaysListPanel);
                activity.overlaysPanel.toggleVisibility();
                
                // The legend flips opposite to the panel, fading out as the panel opens. With no
                // overlay product the flag still flips, but nothing is animated.
                activity.legendVisible = !activity.legendVisible;
                
                // don't hide if none
                if (!activity.productId.equals("overlaynone")) {
                    if (activity.legendVisible) {
                        activity.legendView.setVisibility(View.VISIBLE);
                        activity.fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadein_maplegend);
                        activity.fadeInAnimation.setAnimationListener(activity);
                        activity.legendView.startAnimation(activity.fadeInAnimation);
                    } else {
                        activity.fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadeout_maplegend);
                        activity.fadeOutAnimation.setAnimationListener(activity);
                        activity.legendView.startAnimation(activity.fadeOutAnimation);
                    }
                }
            } else {
                // request purchase of overlays
                StoreManager.openStore(activity, ".prod.mapoverlays");
            }
            
            break;


        // share function
        case SHARE:
            // The content view, not the window's root: the root's context is not the activity, so
            // starting the share chooser from it fails.
            View rootView = activity.findViewById(android.R.id.content);
            String appName = AppConfig.getString("appDisplayName");
            String sendText = String.format("Current radar from %s.", appName);
            ImageUtils.shareViewAsImage(rootView, sendText);
            break;


        case LOCATE:
            activity.locating = !activity.locating;
            
            // setup locating overlay
            if (activity.locating) {
                // A fresh overlay is made on each enable and dropped on disable, so
                // LastFixCenterTask reads the overlay added here.
                activity.locationOverlay = new MyLocationOverlay(activity, activity.mapView);
                activity.overlays.add(activity.locationOverlay);
                activity.locationOverlay.enableMyLocation();
                
                // center map when first location is received
                activity.locationOverlay.runOnFirstFix(activity.firstFixRunnable);
            } else {
                // Location updates stop before the overlay leaves the list. The field is then
                // nulled, so the next enable builds a new overlay.
                activity.locationOverlay.disableMyLocation();
                activity.overlays.remove(activity.locationOverlay);
                activity.locationOverlay = null;
            }
            break;
        }
    }
}
