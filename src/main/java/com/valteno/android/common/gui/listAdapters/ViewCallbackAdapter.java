package com.valteno.android.common.gui.listAdapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

/**
 * Wraps an adapter and notifies a listener for each item view it builds.
 */
public final class ViewCallbackAdapter extends BaseAdapter {

    /** Adapter to construct item views. */
    private Adapter wrapped;

    /** Listener to be notified when an initial view has been constructed. */
    private ViewPositionListener listener = null;

    /**
     * Constructor.
     * @param mainAdapter - the adapter to construct items to show.
     */
    public ViewCallbackAdapter(final Adapter mainAdapter, final ViewPositionListener listener) {
        // Count, items, ids and view types all come straight from the wrapped adapter.
        this.wrapped = mainAdapter;
        this.listener = listener;
    }

    @Override
    public final int getCount() {
        return this.wrapped.getCount();
    }

    @Override
    public final Object getItem(final int position) {
        return this.wrapped.getItem(position);
    }

    @Override
    public final long getItemId(final int position) {
        return this.wrapped.getItemId(position);
    }

    @Override
    public final int getViewTypeCount() {
        return this.wrapped.getViewTypeCount();
    }

    @Override
    public final int getItemViewType(final int position) {
        return this.wrapped.getItemViewType(position);
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        // convertView is passed on, so the listener also sees recycled views. It must reset
        // anything it changes.
        View item = this.wrapped.getView(position, convertView, parent);
        // Null views are returned without notifying the listener.
        if (item != null && this.listener != null) {
            this.listener.onViewReady(item, position);
        }
        return item;
    }
}
