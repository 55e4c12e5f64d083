/*
 * Parses an Android and an iOS property-list config from the app's assets and answers typed
 * lookups from them. Each getter reads the Android map first and falls back to the iOS map, so a
 * key set in both takes the Android value. init must run before any getter, because both maps stay
 * null until it does.
 */
package unnamed;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valteno.android.common.extras.SafeJsonObject;

import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

public final class AppConfig {
	static String packageName;
	static String versionName;
	
	static HashMap iosConfig;
	static HashMap androidConfig;
	
	public static String getPackageName() {
		return packageName;
	}
	
	public static void init(Application app) {
		packageName = app.getPackageName();
		
		// Reads the version through getPackageName, so packageName has to be set first.
		versionName = readVersionName(app);
		
		InputStream stream = AssetLoader.openPackagePlist("ios_config.plist");
		ForecastParser parser = new ForecastParser(stream);
		iosConfig = parser.parse();
		
		stream = AssetLoader.openPackagePlist("android_config.plist");
		parser = new ForecastParser(stream);
		androidConfig = parser.parse();
	}
	
	public static boolean getBoolean(String key) {
		Boolean value = (Boolean)androidConfig.get(key);
		
		if (value == null) {
			value = (Boolean)iosConfig.get(key);
		}
		
		// A key missing from both maps gives false; a stored value of another type throws
		// ClassCastException at the cast.
		return value == null ? false : value;
	}
	
	public static int getInt(String key) {
		Integer value = (Integer)androidConfig.get(key);
		
		if (value == null) {
			value = (Integer)iosConfig.get(key);
		}
		
		return value == null ? 0 : value;
	}
	
	public static String getTrialTimeLeft() {
		long trialTimeLeft = getTrialPeriodMillis();
		String postfix;
		float num;
		
		// Picks the largest unit the period strictly exceeds: the default seven days gives "7
		// day", while a value exactly equal to millisPerDay falls through to the hour branch.
		if (trialTimeLeft > TimeUtils.millisPerDay) {
			num = trialTimeLeft / TimeUtils.millisPerDay;
			postfix = " day";
		} else if (trialTimeLeft > TimeUtils.millisPerHour) {
			num = trialTimeLeft / TimeUtils.millisPerHour;
			postfix = " hour";
		} else if (trialTimeLeft > TimeUtils.millisPerMinute) {
			num = trialTimeLeft / TimeUtils.millisPerMinute;
			postfix = " minute";
		} else {
			num = trialTimeLeft / TimeUtils.millisPerSecond;
			postfix = " second";
		}
		
		NumberFormat format = NumberFormat.getNumberInstance();
		// Zero fraction digits with the default locale's grouping, so the count is shown rounded
		// to a whole number.
		format.setMaximumFractionDigits(0);
		String result = format.format(num);
		
		result += postfix;
		return result;
	}
	
	private static String readVersionName(Application app) {
		PackageManager pManager = app.getPackageManager();
		String versionName = null;
		
		try {
			PackageInfo pInfo = pManager.getPackageInfo(getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return versionName;
	}
	
	public static long getTrialPeriodMillis() {
		// trialPeriod is read as seconds; when it is 0, which getInt also returns for a missing
		// key, the period becomes seven days.
		long trialPeriodMillis = getInt("trialPeriod") * TimeUtils.millisPerSecond;
		return trialPeriodMillis == 0 ? (7 * TimeUtils.millisPerDay) : (trialPeriodMillis);
	}
	
	public static String getString(String key) {
		String val = (String)androidConfig.get(key);
		
		// A missing Android value or the literal text "null" falls back to the iOS map; the string
		// concatenation turns an iOS miss into the text "null" rather than null.
		if (val == null || val.equals("null")) {
			val = iosConfig.get(key) + "";
		}
		
		return val;
	}
	
	public static ArrayList getList(String key) {
		ArrayList list = (ArrayList)androidConfig.get(key);
		
		if (list == null) {
			list = (ArrayList)iosConfig.get(key);
		}
		
		return list;
	}
	
	public static HashMap getMap(String key) {
		HashMap map = (HashMap)androidConfig.get(key);
		
		if (map == null) {
			map = (HashMap)iosConfig.get(key);
		}
		
		return map;
	}
	
	public static SafeJsonObject getExtras(String key) {
		return SafeJsonObject.fromMap(getMap(key));
	}
}
