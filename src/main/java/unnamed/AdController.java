/*
 * Builds one shared ad controller that picks a single ad vendor from the "ads" block of the app
 * configuration and forwards show and destroy calls to it. The first getInstance call reads
 * "vendorID" and configures either a FreeWheel or a DFP vendor. If the id is missing or unknown,
 * or configure returns false, the vendor stays null and showAd and destroyAd do nothing.
 */
package unnamed;

import android.app.Activity;

import com.valteno.android.common.extras.SafeJsonObject;

public final class AdController
{
  private static AdController instance = null;
  private AdVendor adVendor;
  
  private AdController() {}
  
  public static synchronized AdController getInstance()
  {
    SafeJsonObject adVendors;
    if (instance == null)
    {
      instance = new AdController();
      instance.adVendor = null;
      adVendors = AppConfig.getExtras("ads");
      if (adVendors != null)
      {
        String id = adVendors.getString("vendorID");
        if (id != null)
        {
          if (id.equals("freewheel"))
          {
            FreeWheelAdVendor adVendor = new FreeWheelAdVendor();
            if (adVendor.configure(adVendors)) {
              instance.adVendor = adVendor;
            }
          }
          else if (id.equals("dfp"))
          {
            DfpAdVendor adVendor = new DfpAdVendor();
            if (adVendor.configure(adVendors)) {
              instance.adVendor = adVendor;
            }
          }
        }
      }
    }
    return instance;
  }
  
  public final void showAd(Activity activity,
                           SafeJsonObject adConfig)
  {
    if ((adVendor != null) && (adConfig != null)) {
      adVendor.loadAd(activity, adConfig);
    }
  }
  
  public final void destroyAd()
  {
    if (adVendor != null) {
      adVendor.destroy();
    }
  }
}
