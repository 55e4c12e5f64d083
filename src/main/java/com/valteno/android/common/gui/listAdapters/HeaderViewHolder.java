package com.valteno.android.common.gui.listAdapters;

import android.widget.ImageButton;
import android.widget.TextView;

/**
 * View holder for a header row of {@link HeaderAdapter}.
 */
final class HeaderViewHolder {
    /**
     * The owner adapter for this holder.
     */
    final HeaderAdapter owner;

    /**
     * @param headerAdapter
     *            the owner adapter.
     */
    HeaderViewHolder(final HeaderAdapter headerAdapter) {
        // The holder sits in the row's tag, so recycled rows skip the findViewById lookups.
        this.owner = headerAdapter;
    }

    /** The title {@link TextView}. */
    TextView titleView;

    /** The check {@link ImageButton}. */
    ImageButton checkButton;
}
