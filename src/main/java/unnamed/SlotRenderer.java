/*
 * Runs on the ad container's thread. It adds the slot's base view to the owner's container, scaled
 * by display density through scaleView, makes the container visible and starts the slot playing.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import tv.freewheel.ad.interfaces.ISlot;

final class SlotRenderer
  implements Runnable
{
  private final ISlot slot;
  
  SlotRenderer(FreeWheelAdVendor owner, ISlot slot)
  {
    this.owner = owner;
    this.slot = slot;
  }
  
  final FreeWheelAdVendor owner;
  
  @Override
  public final void run()
  {
    ViewGroup adView = slot.getBase();
    float scale = DisplayUtils.density();
    LinearLayout.LayoutParams adParams = owner.scaleView(adView, scale);
    owner.adContainer.addView(adView, adParams);
    owner.adContainer.setVisibility(View.VISIBLE);
    slot.play();
  }
}
