/*
 * Reports to Google Analytics through the shared GoogleAnalyticsTracker. configure sets the custom
 * variables, session start and stop open and close a tracker session, and track sends either a
 * page view or an event from the configured data.
 */
package unnamed;

import android.content.Context;

import java.util.Iterator;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.valteno.android.common.extras.SafeJsonObject;

public final class GanTracker
  extends AnalyticsTracker
{
  private GoogleAnalyticsTracker tracker;
  private String propertyId;
  /**
   * Passed unchanged to startNewSession on every session start.
   */
  private static int dispatchInterval = 120;
  
  public final boolean configure(SafeJsonObject analyticsConfig)
  {

    // Enabled whenever a "gan" block exists. It also reads "customVariables", which may be
    // absent, and numbers the custom variables from 1 in key order.
    config = analyticsConfig.optObject("gan");
    enabled = (config != null);
    if (enabled)
    {
      tracker = GoogleAnalyticsTracker.getInstance();
      tracker.setDebug(false);
      propertyId = config.getString("propertyID");
      SafeJsonObject customPairs = config.optObject("customVariables");
      if (customPairs == null) {
        customPairs = new SafeJsonObject();
      }
      int varCount = 1;
      Iterator customPairKeysIter = customPairs.keySet().iterator();
      while (customPairKeysIter.hasNext())
      {
        String name = (String)customPairKeysIter.next();
        String value = customPairs.getString(name);
        tracker.setCustomVar(varCount++, name, value);
      }
    }
    return enabled;
  }
  
  @Override
  public final void onStartSession(Context context)
  {
    if (enabled) {
      tracker.startNewSession(propertyId, dispatchInterval, context);
    }
  }
  
  @Override
  public final void onStopSession()
  {
    if (enabled) {
      tracker.stopSession();
    }
  }
  
  @Override
  public final void track(SafeJsonObject eventConfig,
                          SafeJsonObject globalParams)
  {
    if (enabled)
    {
      // Global parameters are substituted into the event config itself, so tokens such as
      // "$platform" inside "pageName" or "eventName" are replaced before use. "track" picks page
      // or event, and any other value sends nothing.
      SafeJsonObject params = mergeParams(globalParams, eventConfig);
      String trackType = (String)params.get("track");
      if (trackType.equals("page"))
      {
        String pageName = (String)params.get("pageName");
        tracker.trackPageView(pageName);
      }
      else if (trackType.equals("event"))
      {
        String category = (String)params.get("eventName");
        String action = (String)params.get("actionName");
        String label = (String)params.get("labelName");
        // mergeParams hands every value back as a string, so "value" is parsed.
        Integer value = Integer.valueOf(params.getString("value"));
        // For example, a "value" of "3" is sent as event value 3; a non-numeric value throws
        // NumberFormatException out of track.
        tracker.trackEvent(category, action, label, value.intValue());
      }
    }
  }
  
  @Override
  public final String getName()
  {
    return "gan";
  }
}
