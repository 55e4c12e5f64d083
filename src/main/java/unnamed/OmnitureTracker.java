/*
 * Sends page views and custom-link events through AppMeasurement, configured from the "omniture"
 * block of the analytics config. initialize must run first: it sets config and enabled and builds
 * the measurement, and until then track sends nothing.
 */
package unnamed;

import java.util.Locale;

import com.omniture.AppMeasurement;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.SafeJsonObject;

public final class OmnitureTracker
  extends AnalyticsTracker
{
  private AppMeasurement measurement;
  
  public final boolean initialize(SafeJsonObject analyticsConfig)
  {
    // Enabled only when an "omniture" block exists with an account and a tracking server.
    config = analyticsConfig.optObject("omniture");
    enabled = (config != null);
    if (enabled)
    {
      String account = config.getString("account");
      String trackingServer = config.getString("trackingServer");
      enabled = ((Strings.isValid(account)) && (Strings.isValid(trackingServer)));
      if (enabled)
      {
        measurement = new AppMeasurement(WDTBaseApplication.getInstance());
        measurement.account = account;
        measurement.trackingServer = trackingServer;
      }
    }
    return enabled;
  }
  
  @Override
  public final void track(SafeJsonObject eventConfig,
                          SafeJsonObject globalParams)
  {
    if (enabled)
    {
      // mergeParams combines the global and event parameters. A "track" value other than page or
      // event sends nothing.
      SafeJsonObject params = mergeParams(globalParams, eventConfig);
      String trackType = params.getString("track");
      if (trackType.equals("page"))
      {
        // The page name stays set on the shared measurement object until the next page call.
        measurement.pageName = params.getString("pageName");
        measurement.track();
      }
      else if (trackType.equals("event"))
      {
        // For example, eventName Radar, actionName Play and labelName Loop give "Radar - Play -
        // Loop".
        String linkName = String.format(Locale.getDefault(), "%s - %s - %s", new Object[] {
            params.getString("eventName"), params.getString("actionName"), params.getString("labelName") });
        // "o" reports the event as a custom link.
        measurement.trackLink(null, "o", linkName);
      }
    }
  }
  
  @Override
  public final String getName()
  {
    return "omniture";
  }
}
