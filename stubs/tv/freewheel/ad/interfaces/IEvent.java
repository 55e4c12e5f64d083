// Stands in for the FreeWheel ad SDK (tv.freewheel.ad), which is not on Maven: an event handed to
// an IEventListener.
package tv.freewheel.ad.interfaces;

import java.util.HashMap;

public interface IEvent {
	String getType();

	HashMap getData();
}
