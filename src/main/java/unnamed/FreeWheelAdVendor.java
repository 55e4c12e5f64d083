/*
 * Shows FreeWheel display ads. configure reads the server, network, profile and manager settings
 * from the ads block and makes the vendor active only when all are present. loadAd sets up an ad
 * context with one non-temporal slot and submits a request. The request-complete callback goes to
 * FreeWheelEventListener, which posts a SlotRenderer onto the ad container, and that renderer uses
 * scaleView to size and add the slot's view. adContext, slotName and scaleView are package-visible
 * so those two classes can reach them.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.SafeJsonObject;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import tv.freewheel.ad.AdManager;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;

public final class FreeWheelAdVendor
  extends AdVendor
{
  private String serverUrl;
  private int networkId;
  private String profileAccount;
  private String siteSection;
  private String adUnit;
  String slotName;
  private IAdManager adManager;
  private String adManagerUrl;
  IAdContext adContext;
  /**
   * Held weakly so that a pending request does not keep the activity alive; if the reference is
   * cleared before setActivity, the context gets no activity.
   */
  private WeakReference activityRef;
  private IConstants constants;
  private int slotWidth = 320;
  private int slotHeight = 50;
  private static Method setScaleXMethod;
  private static Method setScaleYMethod;
  
  /**
   * Scales the view and returns layout params sized to the scaled slot, e.g. scale 2.0 turns the
   * 320 by 50 slot into 640 by 100. Without setScaleX and setScaleY the params stay at 320 by 50;
   * if invoking them throws, the size is still scaled.
   */
  LinearLayout.LayoutParams scaleView(View view,
                                      float scale)
  {
    int width = slotWidth;
    int height = slotHeight;
    if ((setScaleXMethod != null) && (setScaleYMethod != null))
    {
      try
      {
        setScaleXMethod.invoke(view,new Object[] { Float.valueOf(scale) });
        setScaleYMethod.invoke(view,new Object[] { Float.valueOf(scale) });
      }
      catch (Exception e) {}
      width = (int)(scale * slotWidth);
      height = (int)(scale * slotHeight);
    }

    return new LinearLayout.LayoutParams(width, height);
  }
  
  @Override
  public final void loadAd(Activity activity,
                           SafeJsonObject adInfo)
  {
    if (canShowAd(activity))
    {
      adUnit = adInfo.getString("adUnit");
      siteSection = adInfo.getString("siteSection");
      slotName = adInfo.getString("slotName");
      activityRef = new WeakReference(activity);
      // The manager is obtained with the application context, not the activity; a null manager
      // makes loadAd do nothing.
      adManager = AdManager.getInstance(WDTBaseApplication.getInstance()
          .getApplicationContext());
      if (adManager != null)
      {
        adManager.setServer(serverUrl);
        adManager.setNetwork(networkId);
        adContext = adManager.newContext();
        constants = adContext.getConstants();
        adContext.setProfile(profileAccount, null, null, null);
        adContext.setSiteSection(siteSection, 0, 0, 0, 0);

        adContext.addSiteSectionNonTemporalSlot(slotName, adUnit,
            slotWidth, slotHeight, null, false,
            "text/html_doc_lit_mobile",
              "text/html_doc_lit_mobile");
        Activity activityInfo = (Activity)activityRef.get();
        if (activityInfo != null) {
          adContext.setActivity(activityInfo);
        }
        FreeWheelEventListener eventListener = new FreeWheelEventListener(
            this);
        adContext.addEventListener(constants.EVENT_REQUEST_COMPLETE(),
            eventListener);
        adContext.submitRequest(10.0D);
      }
    }
  }
  
  @Override
  public final void destroy() {}
  
  public final boolean configure(SafeJsonObject adsInfo)
  {
    adManagerUrl = adsInfo.getString("adManagerUrl");
    // networkID must be a decimal string: a missing or non-numeric value throws
    // NumberFormatException out of configure, and 0 leaves the vendor inactive.
    networkId = Integer.valueOf(adsInfo.getString("networkID")).intValue();
    serverUrl = adsInfo.getString("serverURL");
    profileAccount = adsInfo.getString("account");

    active = ((Strings.isValid(adManagerUrl))
        && (networkId != 0) && (Strings.isValid(serverUrl))
        && (Strings.isValid(profileAccount)));
    return active;
  }
  
  // setScaleX/setScaleY are resolved by reflection and stay null when the platform lacks them
  static
  {
    try
    {
      Class[] scaleXParams = { Float.TYPE };
      setScaleXMethod = View.class.getDeclaredMethod("setScaleX", scaleXParams);
      Class[] scaleYParams = { Float.TYPE };
      setScaleYMethod = View.class.getDeclaredMethod("setScaleY",
          scaleYParams);
    }
    catch (NoSuchMethodException e)
    {
      setScaleXMethod = null;
      setScaleYMethod = null;
    }
  }
}
