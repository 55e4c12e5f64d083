package com.valteno.android.common.gui.listAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sectioned list adapter whose headers carry a check button.
 */
public final class CompositeListAdapter extends BaseAdapter {
    /** All sub-adapters are stored in here. */
    private final Map sectionAdapters = new LinkedHashMap();

    /**
     * Section map (provide the header dynamics to link a header with an adapter
     * item).
     */
    private Map sectionMap = new HashMap();

    /** Header adapter holds all the section header data. */
    public final ArrayAdapter headers;

    /** Is the list enabled (not header and has a proper view type)? */
    private boolean enabled = true;

    /** Receiver for when a callback has been made. */
    private ViewPositionListener listener = null;

    /** onClickListener for special header items. */
    View.OnClickListener clickListener;

    /**
     * Constructor for this adapter.
     * 
     * @param context
     *            application context.
     * @param listenerRef
     *            click listener for the header check buttons.
     */
    public CompositeListAdapter(Context context,
            View.OnClickListener listenerRef) {
        // HeaderAdapter reads clickListener from this adapter each time it binds a header, so the
        // header buttons get the listener assigned below.
        this.headers = new HeaderAdapter(this, context);

        this.listener = null;
        this.clickListener = listenerRef;
    }

    public final Adapter getSectionAdapter(String key) {
        // Looks up a section by header title. An unknown title returns null.
        return (Adapter) this.sectionAdapters.get(key);
    }

    /**
     * Add a section to this view.
     * 
     * @param item
     *            - header item of the section.
     * @param adapter
     *            adapter for the section.
     */
    public final void addSection(final HeaderItem item, final Adapter adapter) {
        // Header i matches section i, and adapters are keyed by title, so titles must be unique.
        this.headers.add(item);
        this.sectionAdapters.put(item.title, adapter);
    }

    /**
     * Sets the section/header map.
     * 
     * @param map
     *            section/header map to store
     */
    public final void setSectionMap(final HashMap map) {
        this.sectionMap = map;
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
        // Walks the sections in insertion order. When p reaches 0 the position is a header, and
        // its title is returned.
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
        return null;
    }

    @Override
    public final long getItemId(final int position) {
        // The position doubles as the id, so ids are not stable across added sections.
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
                // Headers are type 0, each section's items follow the types of the sections before
                // it, and positions past the end give -1.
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
    public final View getView(final int position, final View convertView,
            final ViewGroup parent) {
        int p = position;
        int sectionnum = 0;
        View out = null;

        for (Object obj : this.sectionAdapters.keySet()) {
            Adapter a = (Adapter) this.sectionAdapters.get(obj);
            int size = 1 + a.getCount();

            if (p == 0) {
                // sectionnum picks the HeaderItem of the current section.
                out = this.headers.getView(sectionnum, convertView, parent);
                break;
            } else if (p < size) {
                out = a.getView(p - 1, convertView, parent);
                // ViewPositionListener
                if (this.listener != null) {
                    this.listener.onViewReady(out, position);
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
        // Header rows are never selectable, and only their check button reacts to a tap.
        return (this.enabled) && (this.getItemViewType(position) != 0);
    }
}
