// Stands in for the FreeWheel ad SDK (tv.freewheel.ad), which is not on Maven: one ad slot of a
// request.
package tv.freewheel.ad.interfaces;

import android.view.ViewGroup;

public interface ISlot {
	/** The view the slot's ad is drawn in, to be added to the app's layout. */
	ViewGroup getBase();

	/** Shows the slot's ad in its base view. */
	void play();
}
