// Stands in for the FreeWheel ad SDK (tv.freewheel.ad), which is not on Maven: a listener added to
// an ad context for one event type.
package tv.freewheel.ad.interfaces;

public interface IEventListener {
	void run(IEvent event);
}
