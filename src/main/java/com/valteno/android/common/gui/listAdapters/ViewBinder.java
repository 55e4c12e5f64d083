package com.valteno.android.common.gui.listAdapters;

import android.view.View;

/**
 * Interface method stub for binding list items to views.
 * 
 * 
 */
public interface ViewBinder {
	/**
	 * binds an item to a view instance.
	 * 
	 * @param view
	 *            the {@link View} to bind to.
	 * @param position
	 *            position of the item.
	 * @param item
	 *            the item to bind to this {@link View}.
	 */
	void bindItem(final View view, final int position, final Object item);
}
