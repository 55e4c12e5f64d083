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

/**
 * Static wrapper over the default SharedPreferences; init must run before any getter or putter,
 * since prefs and editor start null.
 */
public class AppPreferences
{
  private static int sentinelValue = 100000000;
  
  protected static SharedPreferences prefs = null;
  
  protected static SharedPreferences.Editor editor;
  
  public static SharedPreferences getPrefs()
  {
    return prefs;
  }
  
  public static void putFloatPref(float paramFloat, String paramString)
  {
    editor.putFloat(paramString, paramFloat);
  }
  
  public static void putIntPref(int paramInt, String paramString)
  {
    editor.putInt(paramString, paramInt);
  }
  
  public static void putLongPref(long paramLong, String paramString)
  {
    editor.putLong(paramString, paramLong);
  }
  
  /**
   * Only the first call opens the store; the defaults are written only when MEDIA_STATION_ID is
   * absent, so they are seeded once per install and never overwrite user values.
   */
  public static void init(Context paramContext)
  {
    if (prefs == null)
    {
      prefs = PreferenceManager.getDefaultSharedPreferences(paramContext);
      // One shared editor collects every put until commitPrefs applies it, so puts without a
      // commit are not stored.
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
        // Map center is stored as degrees times one million in ints, e.g. 35333100 reads back as
        // 35.3331.
        putIntPref(35333100, "mapCenterLat");
        putIntPref(-97277800, "mapCenterLon");
        putIntPref(6, "mapZoom");
        String str1 = ResourceUtils.getString2(R.string.defaultWeatherOverlay);
        String str2 = ResourceUtils.getString2(R.string.defaultLayerParams);
        String str3 = ResourceUtils.getString2(R.string.defaultLayerStyle);
        putStringPref(str1, "mapSevereOvlyProduct");
        putStringPref(str2, "mapOvlyParmsFormat");
        putStringPref(str3, "mapOverlayStyle");
        putBoolPref(true, "backgroundTracking");
        putIntPref(0, "backgroundTrackingAccuracy");
        putBoolPref(false, "twitterLoggedIn");
        // Writes all the seeded defaults in one apply.
        commitPrefs();
      }
    }
  }
  
  /**
   * Removes the last saved entry whose isLbs flag and describe() text both match; does nothing
   * when none matches.
   */
  public static void removeLocation(WDTLocation paramWDTLocation)
  {
    ArrayList localArrayList = getSavedLocations();
    String str1 = paramWDTLocation.describe();
    WDTLocation localWDTLocation1 = null;
    Iterator localIterator = localArrayList.iterator();
    while (localIterator.hasNext())
    {
      WDTLocation localWDTLocation2 = (WDTLocation)localIterator.next();
      String str2 = localWDTLocation2.describe();
      if ((paramWDTLocation.isLbs() == localWDTLocation2.isLbs())
          && (str1.equals(str2))) {
        localWDTLocation1 = localWDTLocation2;
      }
    }
    if (localWDTLocation1 != null)
    {
      localArrayList.remove(localWDTLocation1);
      // The key is cleared before the shrunken list is saved back as JSON.
      clearLocations();
      saveLocations(localArrayList);
    }
  }
  
  public static void removePref(String paramString)
  {
    editor.remove(paramString);
  }
  
  public static void putStringPref(String paramString1, String paramString2)
  {
    editor.putString(paramString2, paramString1);
  }
  
  /**
   * Reads one entry written by writeMapEntry: paramString1 is the entry key, paramString2 its
   * stored type name, and paramString3 the parent map key that prefixes the stored key. Unknown
   * types, or lists without a Type key, are skipped.
   */
  private static void readMapEntry(String paramString1,
                                   String paramString2,
                                   HashMap paramHashMap,
                                   String paramString3)
  {
    paramString3 = paramString3.concat(paramString1);
    Object localObject = null;
    if (paramString2.equals("String")) {
      localObject = getStringPref(paramString3);
    } else if (paramString2.equals("Long")) {
      localObject = Long.valueOf(getLongPref(paramString3));
    } else if (paramString2.equals("ArrayList"))
    {
      String str = getStringPref(paramString3.concat("Type"));
      if (str != null)
      {
        if (str.equals("String")) {
          localObject = getStringList(paramString3);
        } else if (str.equals("HashMap"))
        {
          // A list of maps keeps its element count under the key plus "Size"; each element is a
          // nested map under the key plus its index, e.g. "fooBar0", "fooBar1".
          int i = getPrefInt(paramString3.concat("Size"));
          ArrayList localArrayList = new ArrayList(i);
          Integer localInteger = Integer.valueOf(0);
          while (localInteger.intValue() < i)
          {
            localArrayList.add(getStringMap(paramString3.concat(localInteger.toString())));
            localInteger = Integer.valueOf(localInteger.intValue() + 1);
          }
          localObject = localArrayList;
        }
      }
    }
    else if (paramString2.equals("HashMap")) {
      localObject = getStringMap(paramString3);
    }
    if (localObject != null) {
      paramHashMap.put(paramString1, localObject);
    }
  }
  
  public static void saveLocations(ArrayList paramArrayList)
  {
    String str = WDTLocation.toJsonArray(paramArrayList);
    putStringPref(str, "WDT_UPM_savedLocations");
    commitPrefs();
  }
  
  /**
   * Stores the list as one joined string; getStringList splits it on commas, so elements that
   * contain a comma do not round-trip.
   */
  public static void putList(ArrayList paramArrayList, String paramString)
  {
    String str = Strings.join(paramArrayList);
    putStringPref(str, paramString);
  }
  
  /**
   * Stores one map value under the parent key plus the entry key, e.g. parent "foo" and key "Bar"
   * give "fooBar". Only String, Long, ArrayList and HashMap values are written.
   */
  private static void writeMapEntry(Map.Entry paramEntry,
                                    String paramString1,
                                    String paramString2)
  {
    paramString2 = paramString2.concat((String)paramEntry.getKey());
    if (paramString1.equals("String")) {
      putStringPref((String)paramEntry.getValue(), paramString2);
    }
    else if (paramString1.equals("Long"))
    {
      putLongPref(((Long)paramEntry.getValue()).longValue(),
          paramString2);
    }
    else if (paramString1.equals("ArrayList"))
    {
      ArrayList localArrayList = (ArrayList)paramEntry.getValue();
      int i = localArrayList.size();
      // An empty list writes nothing, so it reads back as absent. The element type comes from the
      // first element only.
      if (i > 0)
      {
        String str = localArrayList.get(0).getClass()
            .getSimpleName();
        putStringPref(str, paramString2.concat("Type"));
        if (str.equals("String")) {
          putList((ArrayList)paramEntry.getValue(), paramString2);
        } else if (str.equals("HashMap"))
        {
          putIntPref(i, paramString2.concat("Size"));
          for (Integer localInteger = Integer
              .valueOf(0); localInteger
              .intValue() < i; localInteger = Integer.valueOf(localInteger
              .intValue() + 1)) {
            putMap((HashMap)localArrayList.get(localInteger.intValue()),
                paramString2.concat(localInteger.toString()));
          }
        }
      }
    }
    else if (paramString1.equals("HashMap"))
    {
      putMap((HashMap)paramEntry.getValue(), paramString2);
    }
  }
  
  /**
   * Writes an index string of alternating key and type names, e.g. "a,String,b,Long", and then
   * each value under its own prefixed key. Nothing here commits; the caller must call commitPrefs.
   */
  public static void putMap(Map paramMap, String paramString)
  {
    Set localSet = paramMap.entrySet();
    StringBuilder localStringBuilder = new StringBuilder();
    Iterator localIterator = localSet.iterator();
    while (localIterator.hasNext())
    {
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      Object localObject = localEntry.getValue();
      // Null values are left out of the index. When the last entry is null, a trailing comma can
      // remain.
      if (localObject != null)
      {
        String str = localObject.getClass().getSimpleName();
        localStringBuilder.append((String)localEntry.getKey());
        localStringBuilder.append(",");
        localStringBuilder.append(str);
        writeMapEntry(localEntry, str, paramString);
        if (localIterator.hasNext()) {
          localStringBuilder.append(",");
        }
      }
    }
    putStringPref(localStringBuilder.toString(), paramString);
  }
  
  public static void putBoolPref(boolean paramBoolean, String paramString)
  {
    editor.putBoolean(paramString, paramBoolean);
  }
  
  public static void commitPrefs()
  {
    // apply writes asynchronously, so a reader that goes straight to disk may not see the change
    // yet.
    editor.apply();
  }
  
  public static void putEncryptedString(String paramString1,
                                        String paramString2)
  {
    editor.putString(paramString2, Base64Utils.encodeBase64(paramString1));
  }
  
  /**
   * Returns false when 10 locations are already saved, or when one with the same isLbs flag and
   * describe() text exists. A null location passes the duplicate check and is appended.
   */
  public static boolean addLocation(WDTLocation paramWDTLocation)
  {
    ArrayList localArrayList = getSavedLocations();
    if ((localArrayList != null) && (localArrayList.size() >= 10)) {
      return false;
    }
    int j;
    if (paramWDTLocation != null)
    {
      String str1 = paramWDTLocation.describe();
      ArrayList localArrayList1 = getSavedLocations();
      j = 0;
      if (localArrayList1 != null)
      {
        Iterator localIterator = localArrayList1.iterator();
        while (localIterator.hasNext())
        {
          WDTLocation localWDTLocation = (WDTLocation)localIterator
              .next();
          String str2 = localWDTLocation.describe();
          if ((paramWDTLocation.isLbs() == localWDTLocation.isLbs())
              && (str1.equals(str2)))
          {
            j = 1;
            break;
          }
        }
      }
    }
    else
    {
      j = 0;
    }
    if (j != 0) {
      return false;
    }
    ArrayList localArrayList2 = getSavedLocations();
    localArrayList2.add(paramWDTLocation);
    saveLocations(localArrayList2);
    return true;
  }
  
  public static boolean getBoolPref(String paramString)
  {
    return prefs.getBoolean(paramString, false);
  }
  
  public static float getFloatPref(String paramString)
  {
    return prefs.getFloat(paramString, 0.0F);
  }
  
  /**
   * Falls back to the configured default when no station id is stored.
   */
  public static String getStationId()
  {
    String str1 = getStringPref("MEDIA_STATION_ID");
    String str2 = str1;
    if (str1 == null) {
      str2 = AppConfig.getString("defaultStationId");
    }
    return str2;
  }
  
  public static int getPrefInt(String paramString)
  {
    return prefs.getInt(paramString, 0);
  }
  
  public static void clearLocations()
  {
    removePref("WDT_UPM_savedLocations");
    commitPrefs();
  }
  
  public static int getStoredInt(String paramString)
  {
    return prefs.getInt(paramString, 0);
  }
  
  public static ArrayList getSavedLocations()
  {
    return WDTLocation.fromJsonArray(getStringPref("WDT_UPM_savedLocations"));
  }
  
  public static long getLongPref(String paramString)
  {
    return prefs.getLong(paramString, 0L);
  }
  
  public static String getStringPref(String paramString)
  {
    return prefs.getString(paramString, null);
  }
  
  public static ArrayList getStringList(String paramString)
  {
    ArrayList localArrayList = null;
    String str = prefs.getString(paramString, null);
    if (str != null) {
      localArrayList = new ArrayList(Arrays.asList(str.split(",")));
    }
    return localArrayList;
  }
  
  /**
   * Parses the index string written by putMap two parts at a time. It returns null, not an empty
   * map, when nothing could be read.
   */
  public static HashMap getStringMap(String paramString)
  {
    HashMap localHashMap = new HashMap();
    String str = getStringPref(paramString);
    if (str != null)
    {
      String[] arrayOfString = str.split(",");
      for (int i = 0; i < arrayOfString.length; i += 2) {
        readMapEntry(arrayOfString[i], arrayOfString[(i + 1)], localHashMap, paramString);
      }
    }
    if (localHashMap.size() > 0) {
      return localHashMap;
    }
    return null;
  }
}
