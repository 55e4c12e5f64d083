/*
 * Base class for ad vendors: subclasses implement loading and teardown, and call canShowAd first,
 * which also caches the container view they then fill.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.extras.SafeJsonObject;
import com.valteno.android.common.store.StoreManager;

public abstract class AdVendor
{
  protected ViewGroup adContainer;
  protected boolean active = false;
  
  public abstract void loadAd(Activity activity,
                              SafeJsonObject adInfo);
  
  public abstract void destroy();
  
  /**
   * True only when the vendor is active, ads are enabled in the store, the activity has an
   * adViewLayout container and that container is still empty, so a load into an already filled
   * container is skipped.
   */
  protected final boolean canShowAd(Activity activity)
  {
    boolean adsEnabled = StoreManager.getInstance().isAdsEnabled();
    adContainer = ((ViewGroup)activity.findViewById(R.id.adViewLayout));
    boolean hasAd = false;
    if (adContainer != null)
    {
      int childCount = adContainer.getChildCount();
      hasAd = false;
      if (childCount > 0) {
        hasAd = true;
      }
    }
    if ((active) && (adsEnabled) && (adContainer != null) && (!hasAd)) {
      return true;
    }
    return false;
  }
}
