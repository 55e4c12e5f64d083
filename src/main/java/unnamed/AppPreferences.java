/*
 * Static wrapper around the default SharedPreferences: init must run before any other method,
 * because every getter uses prefs and every setter uses the one shared editor it creates. Setters
 * only stage changes on that editor, and nothing is stored until commitPrefs applies them. Saved
 * locations live as one JSON string under "WDT_UPM_savedLocations". putMap and getStringMap
 * flatten nested maps into prefixed keys, plus a comma-separated index of names and types.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.locationAndSearch.WDTLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AppPreferences
{
  private static int sentinelValue = 100000000;
  
  protected static SharedPreferences prefs = null;
  
  /**
   * Created once in init and reused for every write, so edits staged by different callers go out
   * together on the next commitPrefs.
   */
  protected static SharedPreferences.Editor editor;
  
  public static SharedPreferences getPrefs()
  {
    return prefs;
  }
  
  public static void putFloatPref(float value, String key)
  {
    editor.putFloat(key, value);
  }
  
  public static void putIntPref(int value, String key)
  {
    editor.putInt(key, value);
  }
  
  public static void putLongPref(long value, String key)
  {
    editor.putLong(key, value);
  }
  
  /**
   * Runs once per process, guarded by prefs being null. A missing "MEDIA_STATION_ID" marks a fresh
   * install, and only then are the defaults written and committed; later launches leave stored
   * values alone.
   */
  public static void init(Context context)
  {
    if (prefs == null)
    {
      prefs = PreferenceManager.getDefaultSharedPreferences(context);
      editor = prefs.edit();
      if (!prefs.contains("MEDIA_STATION_ID"))
      {
        putStringPref(AppConfig.getString("defaultStationId"),
            "MEDIA_STATION_ID");
        putBoolPref(false, "WDT_MAS_REGISTERED");
        putBoolPref(false, "firstLaunchDone");
        putStringPref("", "WDT_UPM_savedLocations");
        putIntPref(0, "wdtDefaultLocationIndex");
        putIntPref(0, "wdtActiveLocationIndex");
        putFloatPref(0.0F, "lastLocationX");
        putFloatPref(0.0F, "lastLocationY");
        putIntPref(35333100, "mapCenterLat");
        putIntPref(-97277800, "mapCenterLon");
        putIntPref(6, "mapZoom");
        String weatherOverlay = ResourceUtils.getString2(R.string.defaultWeatherOverlay);
        String layerParams = ResourceUtils.getString2(R.string.defaultLayerParams);
        String layerStyle = ResourceUtils.getString2(R.string.defaultLayerStyle);
        putStringPref(weatherOverlay, "mapSevereOvlyProduct");
        putStringPref(layerParams, "mapOvlyParmsFormat");
        putStringPref(layerStyle, "mapOverlayStyle");
        putBoolPref(true, "backgroundTracking");
        putIntPref(0, "backgroundTrackingAccuracy");
        putBoolPref(false, "twitterLoggedIn");
        commitPrefs();
      }
    }
  }
  
  /**
   * Matches on describe() text and the LBS flag together; if several match, the last one wins and
   * only that entry is removed. The stored list is then cleared and rewritten in full.
   */
  public static void removeLocation(WDTLocation location)
  {
    ArrayList locations = getSavedLocations();
    String description = location.describe();
    WDTLocation match = null;
    Iterator iterator = locations.iterator();
    while (iterator.hasNext())
    {
      WDTLocation saved = (WDTLocation)iterator.next();
      String savedDescription = saved.describe();
      if ((location.isLbs() == saved.isLbs())
          && (description.equals(savedDescription))) {
        match = saved;
      }
    }
    if (match != null)
    {
      locations.remove(match);
      clearLocations();
      saveLocations(locations);
    }
  }
  
  public static void removePref(String key)
  {
    editor.remove(key);
  }
  
  public static void putStringPref(String value, String key)
  {
    editor.putString(key, value);
  }
  
  /**
   * Reads one entry written by writeMapEntry: entryKey is the entry key, typeName its stored type
   * name, and key the parent map key that prefixes the stored key. Unknown types, or lists without
   * a Type key, are skipped.
   */
  private static void readMapEntry(String entryKey,
                                   String typeName,
                                   HashMap map,
                                   String key)
  {
    // The stored key is the parent key followed by the entry key, e.g. parent "user" and entry
    // "name" give "username".
    key = key.concat(entryKey);
    Object value = null;
    if (typeName.equals("String")) {
      value = getStringPref(key);
    } else if (typeName.equals("Long")) {
      value = Long.valueOf(getLongPref(key));
    } else if (typeName.equals("ArrayList"))
    {
      String elementType = getStringPref(key.concat("Type"));
      if (elementType != null)
      {
        if (elementType.equals("String")) {
          value = getStringList(key);
        } else if (elementType.equals("HashMap"))
        {
          // A list of maps stores its length under key+"Size" and each element under key plus its
          // index, e.g. key "userlist" gives "userlistSize", "userlist0" and "userlist1".
          int size = getPrefInt(key.concat("Size"));
          ArrayList list = new ArrayList(size);
          Integer index = Integer.valueOf(0);
          while (index.intValue() < size)
          {
            list.add(getStringMap(key.concat(index.toString())));
            index = Integer.valueOf(index.intValue() + 1);
          }
          value = list;
        }
      }
    }
    else if (typeName.equals("HashMap")) {
      value = getStringMap(key);
    }
    // An entry whose value cannot be read, such as an empty list that stored no Type key, is left
    // out of the map.
    if (value != null) {
      map.put(entryKey, value);
    }
  }
  
  public static void saveLocations(ArrayList locations)
  {
    String json = WDTLocation.toJsonArray(locations);
    putStringPref(json, "WDT_UPM_savedLocations");
    commitPrefs();
  }
  
  /**
   * Stored as one string; getStringList reads it back by splitting that string at every comma.
   */
  public static void putList(ArrayList list, String key)
  {
    String joined = Strings.join(list);
    putStringPref(joined, key);
  }
  
  /**
   * Mirrors readMapEntry. String and Long values go under the parent key plus the entry key, lists
   * record their element type, and nested maps recurse through putMap. Values of any other type
   * are named in the index but nothing is stored for them.
   */
  private static void writeMapEntry(Map.Entry entry,
                                    String typeName,
                                    String key)
  {
    key = key.concat((String)entry.getKey());
    if (typeName.equals("String")) {
      putStringPref((String)entry.getValue(), key);
    }
    else if (typeName.equals("Long"))
    {
      putLongPref(((Long)entry.getValue()).longValue(),
          key);
    }
    else if (typeName.equals("ArrayList"))
    {
      ArrayList list = (ArrayList)entry.getValue();
      int size = list.size();
      if (size > 0)
      {
        // Only the first element's class is recorded, so the whole list is written as Strings or
        // as HashMaps according to that element.
        String elementType = list.get(0).getClass()
            .getSimpleName();
        putStringPref(elementType, key.concat("Type"));
        if (elementType.equals("String")) {
          putList((ArrayList)entry.getValue(), key);
        } else if (elementType.equals("HashMap"))
        {
          putIntPref(size, key.concat("Size"));
          for (Integer index = Integer
              .valueOf(0); index
              .intValue() < size; index = Integer.valueOf(index
              .intValue() + 1)) {
            putMap((HashMap)list.get(index.intValue()),
                key.concat(index.toString()));
          }
        }
      }
    }
    else if (typeName.equals("HashMap"))
    {
      putMap((HashMap)entry.getValue(), key);
    }
  }
  
  /**
   * Writes each non-null entry under key plus its name, then stores an index under key itself that
   * alternates entry names and simple class names. For example, {"a":"x","n":5L} gives
   * "a,String,n,Long", in the map's iteration order.
   */
  public static void putMap(Map map, String key)
  {
    Set entries = map.entrySet();
    StringBuilder index = new StringBuilder();
    Iterator iterator = entries.iterator();
    while (iterator.hasNext())
    {
      Map.Entry entry = (Map.Entry)iterator.next();
      Object value = entry.getValue();
      if (value != null)
      {
        String typeName = value.getClass().getSimpleName();
        index.append((String)entry.getKey());
        index.append(",");
        index.append(typeName);
        writeMapEntry(entry, typeName, key);
        if (iterator.hasNext()) {
          index.append(",");
        }
      }
    }
    putStringPref(index.toString(), key);
  }
  
  public static void putBoolPref(boolean value, String key)
  {
    editor.putBoolean(key, value);
  }
  
  /**
   * Uses apply, which writes in the background and reports no failure; reads through prefs see the
   * staged values at once.
   */
  public static void commitPrefs()
  {
    editor.apply();
  }
  
  public static void putEncryptedString(String value,
                                        String key)
  {
    editor.putString(key, Base64Utils.encodeBase64(value));
  }
  
  /**
   * Refuses once ten locations are saved, and refuses a location whose describe() text and LBS
   * flag match a saved one; otherwise it appends the location and saves the list. A null location
   * skips the duplicate check.
   */
  public static boolean addLocation(WDTLocation location)
  {
    ArrayList locations = getSavedLocations();
    if ((locations != null) && (locations.size() >= 10)) {
      return false;
    }
    int duplicate;
    if (location != null)
    {
      String description = location.describe();
      ArrayList saved = getSavedLocations();
      duplicate = 0;
      if (saved != null)
      {
        Iterator iterator = saved.iterator();
        while (iterator.hasNext())
        {
          WDTLocation savedLocation = (WDTLocation)iterator
              .next();
          String savedDescription = savedLocation.describe();
          if ((location.isLbs() == savedLocation.isLbs())
              && (description.equals(savedDescription)))
          {
            duplicate = 1;
            break;
          }
        }
      }
    }
    else
    {
      duplicate = 0;
    }
    if (duplicate != 0) {
      return false;
    }
    ArrayList updated = getSavedLocations();
    updated.add(location);
    saveLocations(updated);
    return true;
  }
  
  public static boolean getBoolPref(String key)
  {
    return prefs.getBoolean(key, false);
  }
  
  public static float getFloatPref(String key)
  {
    return prefs.getFloat(key, 0.0F);
  }
  
  /**
   * Falls back to the configured default only when no station id is stored; an empty stored string
   * is returned as it is.
   */
  public static String getStationId()
  {
    String stored = getStringPref("MEDIA_STATION_ID");
    String stationId = stored;
    if (stored == null) {
      stationId = AppConfig.getString("defaultStationId");
    }
    return stationId;
  }
  
  public static int getPrefInt(String key)
  {
    return prefs.getInt(key, 0);
  }
  
  public static void clearLocations()
  {
    removePref("WDT_UPM_savedLocations");
    commitPrefs();
  }
  
  public static int getStoredInt(String key)
  {
    return prefs.getInt(key, 0);
  }
  
  public static ArrayList getSavedLocations()
  {
    return WDTLocation.fromJsonArray(getStringPref("WDT_UPM_savedLocations"));
  }
  
  public static long getLongPref(String key)
  {
    return prefs.getLong(key, 0L);
  }
  
  public static String getStringPref(String key)
  {
    return prefs.getString(key, null);
  }
  
  /**
   * Returns null when nothing is stored; otherwise it returns a mutable list, e.g. "a,b" gives [a,
   * b].
   */
  public static ArrayList getStringList(String key)
  {
    ArrayList list = null;
    String joined = prefs.getString(key, null);
    if (joined != null) {
      list = new ArrayList(Arrays.asList(joined.split(",")));
    }
    return list;
  }
  
  /**
   * Reads the index under key as pairs of entry name and type name and rebuilds each entry through
   * readMapEntry. Returns null rather than an empty map when no entry could be read.
   */
  public static HashMap getStringMap(String key)
  {
    HashMap map = new HashMap();
    String index = getStringPref(key);
    if (index != null)
    {
      String[] parts = index.split(",");
      for (int i = 0; i < parts.length; i += 2) {
        readMapEntry(parts[i], parts[(i + 1)], map, key);
      }
    }
    if (map.size() > 0) {
      return map;
    }
    return null;
  }
}
