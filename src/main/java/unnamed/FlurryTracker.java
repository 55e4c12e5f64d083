/*
 * Reports to Flurry. configure enables the tracker only when a "flurry" block with an "apiKey"
 * exists. Activity start and stop open and close a Flurry session, and track turns configured
 * event data into a page view or a named event.
 */
package unnamed;

import android.app.Activity;
import android.location.Criteria;

import java.util.Locale;

import com.flurry.android.FlurryAgent;
import com.valteno.android.common.extras.SafeJsonObject;

public final class FlurryTracker
  extends AnalyticsTracker
{
  private String apiKey;
  private boolean reportLocation = false;
  
  public final boolean configure(SafeJsonObject analyticsConfig)
  {
    config = analyticsConfig.optObject("flurry");
    enabled = (config != null);
    if (enabled)
    {
      apiKey = config.getString("apiKey");
      // reportLocation only changes start behaviour: when true, coarse location criteria are set
      // before each session opens.
      reportLocation = config.getBoolean("reportLocation");
      enabled = (apiKey != null);
    }
    return enabled;
  }
  
  @Override
  public final void onStartActivity(Activity activity)
  {
    if (enabled)
    {
      if (reportLocation)
      {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        FlurryAgent.setLocationCriteria(criteria);
        FlurryAgent.setReportLocation(true);
      }
      FlurryAgent.onStartSession(activity, apiKey);
    }
  }
  
  @Override
  public final void onStopActivity(Activity activity)
  {
    if (enabled) {
      FlurryAgent.onEndSession(activity);
    }
  }
  
  @Override
  public final void track(SafeJsonObject eventConfig,
                          SafeJsonObject globalParams)
  {
    if (enabled)
    {
      String trackType = eventConfig.getString("logType");
      String eventName = eventConfig.getString("eventName");
      SafeJsonObject eventParams = eventConfig.optObject("parameters");
      // event names are reported under the iPhone platform path
      eventName = replaceTokens(globalParams, eventName.replace("/$platform/", "/iPhone/"));
      
      mergeParams(globalParams, eventParams);
      // logType chooses the call: "page" records an unnamed page view, "event" logs an id built
      // from the event, action and label names, and any other value does nothing.
      if (trackType.equals("page"))
      {
        if (enabled) {
          FlurryAgent.onPageView();
        }
      }
      else if (trackType.equals("event")) {
        if (enabled)
        {
          String actionName = eventConfig.getString("actionName");
          String labelName = eventConfig.getString("labelName");
          // For example, eventName "home", actionName "tap" and labelName "map" give the id "home
          // - tap - map".
          String eventid = String.format(Locale.getDefault(), "%s - %s - %s", new Object[] { eventName, actionName, labelName });
          
          FlurryAgent.logEvent(eventid);
        }
      }
    }
  }
  
  @Override
  public final String getName()
  {
    return "flurry";
  }
}
