package com.valteno.android.common.gui.listAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.go.abclocal.kgo.android.weather.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * List adapter that groups sub-adapters into sections under headers.
 */
public final class SectionedListAdapter extends BaseAdapter {

	/** All sub-adapters are stored in here. */
	private final Map sectionAdapters = new LinkedHashMap();
	
	/** All sub-items are stored here. */
    private final Map sectionItems = new LinkedHashMap();

	/** Section map. */
	private Map sectionMap = new HashMap();

	/** Header adapter holds all the section header data. */
	private final ArrayAdapter headerAdapter;

	/** Is the list enabled (not header and has a proper view type)? */
	private boolean enabled = true;

	/** Receiver for when a callback has been made. */
	private ViewPositionListener listener = null;

    /**
     * Retrieve the section item at the given list position.
     * @param position
     * @return the item, or null for a header position.
     */
    public final Object getSectionItem(final int position) {
        // Walks sectionItems, not the adapters. Positions line up only if every section was added
        // with an items list the same size as its adapter.
        int p = position;
        for (Object key : this.sectionItems.keySet()) {
            ArrayList items = (ArrayList) this.sectionItems.get(key);
            int size = 1 + items.size();

            if (p == 0) {
                // Header positions return null.
                return null;
            } else if (p < size) {
                return items.get(p - 1);
            }
            p -= size;
        }
        return null;
    }

    /**
     * Add a section to this view.
     * 
     * @param name
     *            - name of the section.
     * @param adapter
     *            adapter for the section.
     * @param items
     *            list of items that make up this section.
     */
    public final void addSection(final String name, final Adapter adapter,
            final ArrayList items) {
        // Headers and adapters are paired by insertion order, so section names must be unique.
        this.headerAdapter.add(name);
        this.sectionAdapters.put(name, adapter);

        // With null items the section is left out of sectionItems, which shifts the later
        // positions in getSectionItem.
        if (items != null) {
            this.sectionItems.put(name, items);
        }
    }

	/**
	 * Constructor for this adapter.
	 * 
	 * @param context
	 *            application context.
	 */
	/* You can use your own row layout resource here. */
	public SectionedListAdapter(final Context context,
			final ViewPositionListener vpl) {
		this.headerAdapter = new ArrayAdapter(context,
				R.layout.listheader_sectioned);
		this.listener = vpl;
	}

	/**
	 * Constructor for this adapter using the settings header layout.
	 * 
	 * @param context
	 *            application context.
	 */
	/* You can use your own row layout resource here. */
	public SectionedListAdapter(final Context context,
			final ViewPositionListener vpl, final byte variant) {
		// Only the choice of this overload matters. The variant value itself is never read.
		this.headerAdapter = new ArrayAdapter(context,
				R.layout.listheader_sectioned_settings);
		this.listener = vpl;
	}

	/**
	 * Sets the section map.
	 * 
	 * @param map
	 *            section map to store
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
		// its name is returned.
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
				// sectionnum picks the header of the current section.
				out = this.headerAdapter.getView(sectionnum, convertView,
						parent);
				break;
			} else if (p < size) {
				out = a.getView(p - 1, convertView, parent);
				// ViewPositionListener
				if (this.listener != null) {
					// The listener gets the list position, headers included. For example, with a
					// first section of 3 items, the first item of the second section is 5.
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
		// Header rows are never selectable.
		return (this.enabled) && (this.getItemViewType(position) != 0);
	}
}
