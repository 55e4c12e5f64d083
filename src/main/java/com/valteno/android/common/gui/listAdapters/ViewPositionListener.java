package com.valteno.android.common.gui.listAdapters;

import android.view.View;

/**
 * Simple listener for when an item view has been built.
 *
 */
public interface ViewPositionListener {
    /**
     * Should this view need visual adjustments to be ready for viewing.
     * @param view - this {@link View} to make adjustments on.
     * @param position - the position of this {@link View} in context.
     */
    void onViewReady(View view, int position);
}
