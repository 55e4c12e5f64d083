// Stands in for the FreeWheel ad SDK (tv.freewheel.ad), which is not on Maven: the names of the
// events an ad context sends.
package tv.freewheel.ad.interfaces;

public interface IConstants {
	/** The event sent once an ad request has been answered. */
	String EVENT_REQUEST_COMPLETE();
}
