/*
 * Fills the overlays list from the shared plist of map overlays: a root array of sections, each
 * with a category name and a products list of maps keyed by id. Each product id names a string
 * resource that gives its row title. The adapter also receives a map from id to title.
 * selectOverlay reverses that lookup to check the row for a product id.
 */
package com.valteno.android.weatherradio.map;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.gui.listAdapters.SectionedListAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import unnamed.AssetLoader;
import unnamed.ForecastParser;

public class WDTWeatherOverlaysListView extends ListView {

    ArrayList products;

    public WDTWeatherOverlaysListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // The list is filled as soon as the view is inflated; WDTWeatherOverlaysPanel.initOverlays
        // later builds it again.
        loadOverlays(context);
    }

    
    public final ArrayList getProducts() {
        return this.products;
    }
    
    
    public final void loadOverlays(Context context) {
        
        // A fresh adapter is made on each call, so repeated loads replace the list instead of
        // adding to it.
        SectionedListAdapter adapter = new SectionedListAdapter(context, null);
        HashMap idMap = new HashMap();
        
        Resources resources = context.getResources();
        InputStream inputStream = AssetLoader.openCommonPlist("WDTMapOverlays.plist");
        
        // get overlays
        ForecastParser parser = new ForecastParser(inputStream);
        ArrayList sections = parser.getRootArray();
        
        // build sections
        for (Iterator iterator = sections.iterator(); iterator.hasNext(); ) {
            LinkedHashMap sectionData = (LinkedHashMap) iterator.next();
            String category = (String) sectionData.get("category");
            // Reassigned for each section, so after the loop products holds only the last
            // section's items. Each section also keeps its own products, which onItemClick reads.
            this.products = (ArrayList) sectionData.get("products");
            
            int n = this.products.size();
            String[] titles = new String[n];
            
            int index = 0;
            
            for (Iterator iterator2 = this.products.iterator(); iterator2.hasNext(); ) {
                LinkedHashMap product = (LinkedHashMap) iterator2.next();
                String id = (String) product.get("id");
                // The product id is the resource name, so id "abc" needs a string named abc. A
                // missing one gives 0, and getString then throws Resources.NotFoundException.
                int resourceId = resources.getIdentifier(id, "string", context.getPackageName());
                String title = context.getString(resourceId);
                
                titles[index++] = title;
                
                // Collects ids and titles from every section into one map for the adapter.
                idMap.put(id, title);
            }
            
            // Titles feed the row views, while the raw product maps go along so that
            // getSectionItem can return them on a tap.
            adapter.addSection(category, new ArrayAdapter(context, R.layout.listitem_sectioned, titles), this.products);
        }
        
        // bind idMap
        adapter.setSectionMap(idMap);
        
        setAdapter(adapter);
        
        setItemsCanFocus(false);
        // Single choice mode makes setItemChecked in selectOverlay clear the previously checked
        // row.
        setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }


    public final void selectOverlay(String selectId) {
        // Uses the application context, so it does not need the context that was given to
        // loadOverlays.
        Context context = WDTBaseApplication.getInstance().getApplicationContext();
        int resourceId = context.getResources().getIdentifier(selectId, "string", context.getPackageName());
        String title = context.getString(resourceId);

        SectionedListAdapter listAdapter = (SectionedListAdapter) getAdapter();
        int n = listAdapter.getCount();
        boolean found = false;
        int i = 0;

        // A linear scan compares each adapter item with the title, and the first equal item wins;
        // a match on the third item leaves i at 2.
        while (!found && i < n) {
            found = ((String) listAdapter.getItem(i)).equals(title);
            if (!found) {
                i++;
            }
        }

        setItemChecked(i, true);
        setSelection(i);
    }        
}
