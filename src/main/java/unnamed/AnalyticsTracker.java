/*
 * Base class for analytics trackers, with empty lifecycle hooks that subclasses override and two
 * helpers that substitute global parameter values into event strings.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;

import com.valteno.android.common.extras.SafeJsonObject;

public abstract class AnalyticsTracker
{
  protected boolean enabled;
  protected SafeJsonObject config;
  
  public AnalyticsTracker()
  {
    enabled = false;
  }
  
  public void onStartActivity(Activity activity) {}
  
  public void onStopActivity(Activity activity) {}
  
  public void onStartSession(Context context) {}
  
  public void onStopSession() {}
  
  public abstract void track(SafeJsonObject eventConfig,
                             SafeJsonObject globalParams);
  
  /**
   * Replaces every occurrence of each key of parms within str by that key's value, in key-set
   * order; e.g. with {"$platform":"Android"}, "a/$platform" becomes "a/Android".
   */
  public static String replaceTokens(SafeJsonObject parms, String str)
  {
    Iterator iterator = parms.keySet().iterator();
    while (iterator.hasNext())
    {
      String key = (String)iterator.next();
      str = str.replace(key, parms.getString(key));
    }
    return str;
  }
  
  /**
   * Returns a new object in which every global key is replaced by its value inside every value of
   * eventParms, each read as a string. With null globals, eventParms comes back as given. A
   * JSONException is swallowed, leaving the result null or only partly substituted.
   */
  public static SafeJsonObject mergeParams(SafeJsonObject globalParms, SafeJsonObject eventParms)
  {
    if (globalParms != null)
    {
      SafeJsonObject newParms = null;
      try
      {
        newParms = new SafeJsonObject(eventParms);
        Set parmKeys = newParms.keySet();
        Iterator iterator = globalParms.keySet().iterator();
        while (iterator.hasNext())
        {
          String key = (String)iterator.next();
          Iterator iterator2 = parmKeys.iterator();
          while (iterator2.hasNext())
          {
            String valueKey = (String)iterator2.next();
            String value = newParms.getString(valueKey).replace(key, globalParms.getString(key));
            
            newParms.put(valueKey, value);
          }
        }
      }
      catch (JSONException e) {}
      eventParms = newParms;
    }
    return eventParms;
  }
  
  public abstract String getName();
}
