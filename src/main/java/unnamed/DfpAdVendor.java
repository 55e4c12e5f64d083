/*
 * Shows a DFP banner. configure keeps the "googleAds" block and makes the vendor active only if
 * that block exists. loadAd builds the ad unit path from the block's account and the per-request
 * "adKey", adds the view to the container and requests an ad.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.doubleclick.DfpAdView;
import com.valteno.android.common.extras.SafeJsonObject;

import java.util.Locale;

public final class DfpAdVendor
  extends AdVendor
{
  private DfpAdView adView;
  private SafeJsonObject adConfig;
  
  @Override
  public final void loadAd(Activity activity,
                           SafeJsonObject adInfo)
  {
    if (canShowAd(activity))
    {
      String account = (String)adConfig.get("account");
      String adUnit = adInfo.getString("adKey");
      // For example, account "123" and adKey "home" give the unit path "/123/home".
      adUnit = String.format(Locale.getDefault(), "/%s/%s",
          new Object[] { account, adUnit });
      adView = new DfpAdView(activity, AdSize.BANNER, adUnit);
      adContainer.addView(adView);
      adContainer.setVisibility(View.VISIBLE);
      adView.loadAd(new AdRequest());
    }
  }
  
  @Override
  public final void destroy()
  {
    if (adView != null) {
      adView.destroy();
    }
  }
  
  public final boolean configure(SafeJsonObject adsInfo)
  {
    adConfig = adsInfo.optObject("googleAds");
    active = (adConfig != null);
    return active;
  }
}
