/*
 * Stand-in for com.google.android.maps.ItemizedOverlay of the Google Maps v1 add-on, which can't
 * be had: an overlay that draws one marker drawable at each of its items' points. Subclasses say
 * how many items there are and hand them out; populate() reads them.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();

	/**
	 * @param defaultMarker drawn at each item, its bounds placed relative to the item's point
	 * (as boundCenterBottom sets them)
	 */
	public ItemizedOverlay(Drawable defaultMarker) {
		super();
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Sets the drawable's bounds so that its bottom centre sits on the point it is drawn at.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height, width - width / 2, 0);
		return balloon;
	}

	/** Hands out item i of the subclass's items. */
	protected abstract Item createItem(int i);

	/** Number of items of the subclass. */
	public abstract int size();

	/** Reads every item again through size() and createItem(). */
	protected final void populate() {
		this.items.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			this.items.add(createItem(i));
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		if (this.defaultMarker == null) {
			return;
		}
		Projection projection = mapView.getProjection();
		Rect bounds = new Rect(this.defaultMarker.getBounds());
		Point point = new Point();
		// Every item gets the default marker here; the add-on draws an item's own marker when it
		// has one.
		for (Item item : this.items) {
			projection.toPixels(item.getPoint(), point);
			this.defaultMarker.setBounds(bounds.left + point.x, bounds.top + point.y,
					bounds.right + point.x, bounds.bottom + point.y);
			this.defaultMarker.draw(canvas);
		}
		this.defaultMarker.setBounds(bounds);
	}
}
