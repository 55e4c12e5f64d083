/*
 * Applies a product picked from the overlays list, or the stored one at startup, to the map
 * activity. It logs the choice and stores the id, layer parameters and style on the activity. It
 * then swaps the legend image and flips the legend's shown state with a fade. Last, it reloads the
 * radar overlay so the new source takes effect. The fades report back to the activity, whose
 * onAnimationEnd hides the legend after a fade-out.
 */
package com.valteno.android.weatherradio.map;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.extras.SafeJsonObject;

import unnamed.ResourceUtils;
import unnamed.SourceListener;

final class ProductChangeListener implements SourceListener {
    final WDTMapActivity activity;
    
    ProductChangeListener(final WDTMapActivity activity) {
        this.activity = activity;
    }

    
    @Override
    public final void onSourceSelected(String id, String name, String param) {
        
        SafeJsonObject extras = new SafeJsonObject();
        extras.put("$mapProductId", id);
        activity.trackEvent("productChanged", extras);
        
        activity.productId = id;
        activity.overlayParams = name;
        activity.overlayStyle = param;
        
        // load the legend; blank it out for no overlay or when out of memory
        if (!id.equals("overlaynone")) {
            try {
                // The legend drawable is looked up by name: id "abc" gives "legend_abc". A result
                // of 0 leaves the current image in place.
                int resourceId = ResourceUtils.drawableId("legend_" + id);
                if (resourceId != 0) {
                    activity.legendView.setImageResource(resourceId);                     
                }
            } catch (IllegalArgumentException e) {
                // keep current image
            }
            catch (OutOfMemoryError e) {
                // blank out
                activity.legendView.setImageDrawable(null);
            }
        } else {
            // blank out
            activity.legendView.setImageDrawable(null);
        }
        
        // The flag is flipped on every selection rather than set. So it moves in step with the
        // panel: opening the panel fades the legend out, and picking an item, which also collapses
        // the panel, fades it back in.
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
        
        // This runs last so that setSource sees the layer parameters and style just stored above.
        activity.refreshOverlay();        
    }
    
}
