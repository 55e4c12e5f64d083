package com.valteno.android.common.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.valteno.android.common.gui.listAdapters.ViewBinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.DisplayUtils;

/**
 * Simple class to populate row-major data into a {@link TableLayout}.
 * Auto-fit to screen with {@linkplain TableLayout#setWeightSum(float)}.
 * 
 */
public final class GridTableFiller {
    /**
     * The number of columns in each row.
     */
    private int columnCount;

    /**
     * {@link TableLayout} to fill.
     */
    private WeakReference layoutRef;

    /**
     * Data binding handler.
     */
    private ViewBinder binder;

    /**
     * Create a new {@link GridTableFiller}.
     * 
     * @param layout
     *            the {@link TableLayout} to fill with table rows.
     * @param viewBinder
     *            binder to bind items to the populated grid.
     */
    public GridTableFiller(final TableLayout layout, ViewBinder viewBinder) {
        this.layoutRef = new WeakReference(layout);
        // setWeightSum reuses this value, so each cell gets an equal share of the row.
        this.columnCount = 2; // all tables are 2 columns wide
        this.binder = viewBinder;
    }

    /**
     * Populates {@code items} using the view specified in {@code viewLayoutId}.
     * 
     * @param viewLayoutId
     *            ID of layout with view capable of being wrapped in a
     *            {@link TableRow}.
     * @param items
     *            ArrayList of items to be parsed by {@code binder}.
     */
    public final void populate(final int viewLayoutId,
            final ArrayList items) {
        // Just return, if there is nothing to display
        if (items == null || items.size() == 0) {
            // Returns before clearing the table, so empty input leaves the earlier rows on screen.
            return;
        }

        // Get the context and clear the existing table
        TableLayout table = (TableLayout) this.layoutRef.get();
        // Clears old rows so that repeated calls replace the grid and do not add to it.
        table.removeAllViews();
        Context c = table.getContext();
        LayoutInflater inflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TableRow tr = null;
        // Fill in the rows
        for (int i = 0; i < items.size(); i++) {
            Object obj = items.get(i);
            // A new row starts every columnCount items, and the finished row is added first. For
            // example, 5 items give the rows [0,1], [2,3] and [4].
            if (i % this.columnCount == 0) {
                if (tr != null) {
                    table.addView(tr);
                }
                tr = new TableRow(c);
                tr.setLayoutParams(new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.MATCH_PARENT));
            }

            // Inflated with no parent, so the layout params set below are the only ones that
            // apply.
            View v = inflater.inflate(viewLayoutId, null);
            this.binder.bindItem(v, i, obj); // data binding

            // Convert the cell height from dp to pixels
            int dpHeight = (int) DisplayUtils.dpToPixels(125.0F, c);

            // Width 0 together with stretched columns gives each cell the same width, and each
            // cell is a fixed 125dp high.
            v.setLayoutParams(new TableRow.LayoutParams(0, dpHeight));
            tr.addView(v);
        }
        // Adds the last row, which may be only partly filled, because the loop adds a row only
        // when the next one starts.
        table.addView(tr);
        table.setStretchAllColumns(true);
        table.setWeightSum(this.columnCount);
    }

}
