/*
 * Holds one shared list of analytics trackers, built on first use from the "analytics"
 * configuration block, and fans lifecycle and tracking calls out to each of them. A tracker joins
 * the list only if its configure or initialize call returns true, so a missing block leaves the
 * list empty and every call a no-op. Page and event tracking need setConfig first: that config
 * maps "eventName-trackerName" keys to per-tracker event data, and dispatchTrack adds a
 * "$platform" parameter before handing that data to each tracker that has an entry.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;

import com.valteno.android.common.extras.SafeJsonObject;

public final class AnalyticsManager
{
  private static AnalyticsManager instance = null;
  private ArrayList trackers;
  private SafeJsonObject config;
  
  private AnalyticsManager() {}
  
  /**
   * Synchronized so that concurrent first calls build only one instance. Trackers are added in the
   * fixed order Flurry, GAN, Omniture, which is also the order every dispatch follows.
   */
  public static synchronized AnalyticsManager getInstance()
  {
    SafeJsonObject cfg;
    if (instance == null)
    {
      instance = new AnalyticsManager();
      instance.trackers = new ArrayList();
      
      cfg = AppConfig.getExtras(
          "analytics");
      if (cfg != null)
      {
        FlurryTracker flurry = new FlurryTracker();
        if (flurry.configure(cfg))
        {
          instance.trackers.add(flurry);
        }
        GanTracker gan = new GanTracker();
        if (gan.configure(cfg))
        {
          instance.trackers.add(gan);
        }
        OmnitureTracker omn = new OmnitureTracker();
        if (omn.initialize(cfg)) {
          instance.trackers.add(omn);
        }
      }
    }
    return instance;
  }
  
  public final void startActivity(Activity activity)
  {
    Iterator iterator = trackers.iterator();
    while (iterator.hasNext()) {
      ((AnalyticsTracker)iterator.next()).onStartActivity(activity);
    }
  }
  
  public final void startSession(Context context)
  {
    Iterator iterator = trackers.iterator();
    while (iterator.hasNext()) {
      ((AnalyticsTracker)iterator.next()).onStartSession(context);
    }
  }
  
  public final void setConfig(SafeJsonObject c)
  {
    config = c;
  }
  
  public final void trackPage(String eventName)
  {
    if (config != null) {
      dispatchTrack(eventName, config, null);
    }
  }
  
  public final void trackEvent(String eventName,
                               SafeJsonObject parms)
  {
    if (config != null) {
      dispatchTrack(eventName, config, parms);
    }
  }
  
  public final void dispatchTrack(String eventname,
                                  SafeJsonObject events,
                                  SafeJsonObject globalParms)
  {
    try
      {
        // Builds a new parameter object from globalParms, or an empty one, before adding
        // "$platform". A JSONException here or in any tracker loop step ends the dispatch for all
        // remaining trackers without a report.
        SafeJsonObject params = globalParms == null ? new SafeJsonObject()
            : new SafeJsonObject(globalParms);
        params.put("$platform", "Android");
        
        Iterator iterator = trackers.iterator();
        while (iterator.hasNext())
        {
          AnalyticsTracker tracker = (AnalyticsTracker)iterator.next();
          
          // For example, eventName "home" and a tracker named "gan" look up the key "home-gan";
          // trackers with no such key are skipped.
          String eventkey = String.format(Locale.getDefault(), "%s-%s",
              new Object[] { eventname, tracker.getName() });
          SafeJsonObject eventdata = events.optObject(eventkey);
          if (eventdata != null) {
            tracker.track(eventdata, params);
          }
        }
      }
    catch (JSONException e) {}
  }
  
  public final void stopSession()
  {
    Iterator iterator = trackers.iterator();
    while (iterator.hasNext()) {
      ((AnalyticsTracker)iterator.next()).onStopSession();
    }
  }
  
  public final void stopActivity(Activity activity)
  {
    Iterator iterator = trackers.iterator();
    while (iterator.hasNext()) {
      ((AnalyticsTracker)iterator.next()).onStopActivity(activity);
    }
  }
}
