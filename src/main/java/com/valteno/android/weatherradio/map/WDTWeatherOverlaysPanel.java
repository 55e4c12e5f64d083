/*
 * Slides the overlay product list up into view and back down, and forwards a tapped product to the
 * SourceListener set by the map activity. toggleVisibility flips expanded and animates by the
 * panel's layout height. When collapsing, it hands the animation's end to PanelAnimationListener,
 * which sets GONE. initOverlays rebuilds the inner list, checks the current product and makes this
 * panel its click handler, so onItemClick collapses the panel and then reports the product.
 */
package com.valteno.android.weatherradio.map;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.gui.listAdapters.SectionedListAdapter;

import java.util.LinkedHashMap;

import unnamed.SourceListener;

public class WDTWeatherOverlaysPanel extends LinearLayout implements AdapterView.OnItemClickListener {
    
    /**
     * Starts false, so the first toggle expands. It is flipped before the animation starts, not
     * after.
     */
    private boolean expanded;
    private int animationDuration;
    
    private SourceListener overlayListener;
    
    
    public WDTWeatherOverlaysPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.animationDuration = 250;
        
        this.expanded = false;
        this.overlayListener = null;
        
        // Reads the custom XML attributes; the array is recycled once the duration has been read.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.WDTWeatherOverlaysPanel, 0, 0);
        
        // The animationDuration attribute overrides the default duration of 250 ms.
        this.animationDuration = arr.getInt(R.styleable.WDTWeatherOverlaysPanel_animationDuration, this.animationDuration);
        
        arr.recycle();
    }
    

    
    public final void toggleVisibility() {
        
        // toggle
        this.expanded = !this.expanded;
        
        TranslateAnimation anim;
        
        if (this.expanded) {
            setVisibility(View.VISIBLE);
            // Starts one layout height below its place and moves up, so a height of 300 slides
            // from 300 to 0 over 250 ms.
            anim = new TranslateAnimation(0, 0, getLayoutParams().height, 0);
        } else {
            // Collapsing moves down by the same height. The panel stays VISIBLE until hideListener
            // runs at the end.
            anim = new TranslateAnimation(0, 0, 0, getLayoutParams().height);
            anim.setAnimationListener(this.hideListener);
        }
        
        anim.setDuration(this.animationDuration);
        // A factor of 1.0 starts slowly and speeds up toward the end.
        anim.setInterpolator(new AccelerateInterpolator(1.0f));
        startAnimation(anim);
    }


    public final void setOverlayListener(SourceListener listener) {
        this.overlayListener = listener;
    }

    
    public final void initOverlays(Context context, String productId) {

        // init listview
        WDTWeatherOverlaysListView listView = (WDTWeatherOverlaysListView) findViewById(R.id.weatherOverlaysList);
        // Reloading drops the earlier adapter and checked row before the new product is marked.
        listView.loadOverlays(context);

        // mark selected
        listView.selectOverlay(productId);

        // assign handler
        listView.setOnItemClickListener(this);
    }
    

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        
        // collapse
        toggleVisibility();
        
        // notify listener
        if (this.overlayListener != null) {
            // The list is looked up only when a listener is set; the panel collapses either way.
            ListView listView = (ListView) findViewById(R.id.weatherOverlaysList);
            SectionedListAdapter adapter = (SectionedListAdapter) listView.getAdapter();
            
            // The adapter skips the header rows of every section before the one tapped.
            LinkedHashMap productData = (LinkedHashMap) adapter.getSectionItem(position);
            
            // The product's layerName goes in as the second argument and the style is empty.
            // ProductChangeListener stores these as overlayParams and overlayStyle.
            String productId = (String) productData.get("id");
            String productParams = (String) productData.get("layerName");
            
            this.overlayListener.onSourceSelected(productId, productParams, "");
        }
    }

    // built-in listener helper
    Animation.AnimationListener hideListener = new PanelAnimationListener(this);
}
