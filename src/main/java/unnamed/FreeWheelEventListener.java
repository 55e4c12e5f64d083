/*
 * Handles a FreeWheel request-complete event by looking up the owner's slot by slot name and, if
 * it is found, posting a SlotRenderer to the ad container so rendering runs on that view's UI
 * thread.
 */
package unnamed;

import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

final class FreeWheelEventListener
  implements IEventListener
{
  FreeWheelEventListener(FreeWheelAdVendor owner)
  {
    this.owner = owner;
  }
  
  final FreeWheelAdVendor owner;
  
  @Override
  public final void run(IEvent event)
  {
    ISlot eventContext = this.owner.adContext
        .getSlotByCustomId(this.owner.slotName);
    if (eventContext != null) {
      this.owner.adContainer.post(new SlotRenderer(this.owner,
          eventContext));
    }
  }
}
