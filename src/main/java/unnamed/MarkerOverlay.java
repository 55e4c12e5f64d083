/*
 * Map overlay of markers drawn with one drawable anchored at bottom centre; each added item
 * triggers populate so the base class rereads size and createItem.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public final class MarkerOverlay extends ItemizedOverlay {

	public MarkerOverlay(Drawable marker) {
		super(boundCenterBottom(marker));
	}

	private ArrayList items = new ArrayList();
	
	public final void addItem(OverlayItem item) {
		this.items.add(item);
		this.populate();
	}

	@Override
	protected final OverlayItem createItem(int i) {
		return (OverlayItem)this.items.get(i);
	}

	@Override
	public final int size() {
		return this.items.size();
	}

}
