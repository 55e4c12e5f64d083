package com.valteno.android.common.gui.listAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.go.abclocal.kgo.android.weather.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A sectioned list adapter that supports the android "Fast Scrolling" style.
 * 
 *
 */
public final class WDTFastScrollingSectionedListAdapter extends BaseAdapter implements
        SectionIndexer {

    /**
     * All sub-adapters are stored in here
     */
    private final Map sectionAdapters = new LinkedHashMap();
    
    /**
     * All sub-items are stored here
     */
    private final Map sectionItems = new LinkedHashMap();

    /**
     * Section map
     */
    private Map sectionMap = new HashMap();
    
    /**
     * Header adapter holds all the section header data
     */
    private final ArrayAdapter headerAdapter;

    /**
     * List of section names
     */
    private ArrayList sectionNames;

    /**
     * Position (inter-item, not view ids)
     */
    private HashMap sectionPositions;
    
    /**
     * Is the list enabled (not header and has a proper view type)?
     */
    private boolean enabled = true;

    /**
     * Receiver for when a callback has been made
     */
    private ViewPositionListener listener = null;

    /**
     * Default constructor.
     * 
     * @param context application context
     */
    public WDTFastScrollingSectionedListAdapter(Context context) {
        // Header i belongs to the i-th section added, since headers and adapters are both kept in
        // insertion order.
        this.headerAdapter = new ArrayAdapter(context, R.layout.listheader_sectioned_school_closings);
        this.listener = null;
        this.sectionNames = new ArrayList();
        this.sectionPositions = new HashMap();
    }

    /**
     * Add a section to this view.
     * 
     * @param name - name of the section.
     * @param sectionName - fast scrolling section the header belongs to.
     * @param adapter
     */
    public final void addSection(final String name, final String sectionName, final Adapter adapter) {
        // The count is read before adding, so it is the new section's header position. For
        // example, sections of 3 and 2 items take positions 0 to 6, so a third header lands at 7.
        int oldCount = this.getCount();
        this.headerAdapter.add(name);
        // Names must be unique, because adapters are keyed by name while headers are matched to
        // sections by index.
        this.sectionAdapters.put(name, adapter);
        
       
        // Only the first header of each fast-scroll section records a position. Later headers with
        // the same sectionName join that section.
        if (sectionPositions.get(sectionName) == null) {
            sectionNames.add(sectionName);
            sectionPositions.put(sectionName, oldCount);
        }
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return this.enabled;
    }

    @Override
    public final int getCount() {
        int total = 0;
        for (Object adapter : this.sectionAdapters.values()) {
            // Each section takes one header row plus its adapter's items.
            total += 1 + ((Adapter) adapter).getCount();
        }
        return total;
    }

    @Override
    public final Object getItem(final int position) {
        int p = position;
        // Walks the sections in insertion order and subtracts each block's size. When p reaches 0
        // the position is a header, and the section name is returned.
        for (Object obj : this.sectionAdapters.keySet()) {
            Adapter a = (Adapter) this.sectionAdapters.get(obj);
            int size = 1 + a.getCount();

            if (p == 0) {
                return obj;
            } else if (p < size) {
                return a.getItem(p - 1);
            }
            p -= size;
        }
        // Positions past the end return null.
        return null;
    }

    @Override
    public final long getItemId(final int position) {
        // The position doubles as the id, so ids shift whenever a section is added ahead of an
        // item.
        return position;
    }

    @Override
    public final int getItemViewType(final int position) {
        int p = position;
        int type = 1;
        for (Object obj : this.sectionAdapters.keySet()) {
            Adapter a = (Adapter) this.sectionAdapters.get(obj);
            int size = 1 + a.getCount();

            if (p == 0) {
                // Headers are type 0, and each section's items follow the types of the sections
                // before it. A position past the end gives -1.
                return 0;
            } else if (p < size) {
                return type + a.getItemViewType(p - 1);
            }
            p -= size;
            type += a.getViewTypeCount();
        }

        return -1;
    }
    
    @Override
    public final int getPositionForSection(int section) {
        // An index outside the sectionNames range throws.
        String name = (String) this.sectionNames.get(section);
        int out = (Integer) this.sectionPositions.get(name);
        return out;
    }

    @Override
    public final int getSectionForPosition(final int inPosition) {
        Object[] out = this.sectionNames.toArray();
        int newOut = out.length - 1;
        for (int i = 0; i < out.length - 1; i++) {
            int currPosition = (Integer) this.sectionPositions.get(out[i]);
            int posAfterCurr = (Integer) this.sectionPositions.get(out[i + 1]);
            if (inPosition >= currPosition && inPosition < posAfterCurr) {
                newOut = i;
            }
        }
        return newOut;
    }
    
    @Override
    public final Object[] getSections() {
        return this.sectionNames.toArray();
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        int p = position;
        int sectionnum = 0;
        View out = null;

        for (Object obj : this.sectionAdapters.keySet()) {
            Adapter a = (Adapter) this.sectionAdapters.get(obj);
            int size = 1 + a.getCount();
            if (p == 0) {
                // sectionnum counts the sections passed so far, which picks the matching header in
                // headerAdapter.
                out = this.headerAdapter.getView(sectionnum, convertView, parent);
                break;
            } else if (p < size) {
                out = a.getView(p - 1, convertView, parent);
                // ViewPositionListener
                if (this.listener != null) {
                    this.listener.onViewReady(out, p - 1);
                }
                break;
            }
            p -= size;
            sectionnum++;
        }

        // Check for out null & return
        if (out != null) {
            return out;
        }
        return null;
    }

    @Override
    public final int getViewTypeCount() {
        // Adds one view type for headers to the view types of every sub-adapter.
        int total = 1;
        for (Object adapter : this.sectionAdapters.values()) {
            total += ((Adapter) adapter).getViewTypeCount();
        }
        return total;
    }

    @Override
    public final boolean isEnabled(final int position) {
        // Header rows are never selectable.
        return (this.enabled) && (this.getItemViewType(position) != 0);
    }
}
