package unnamed;

import android.content.Context;
import android.content.res.Resources;

import com.valteno.android.common.application.WDTBaseApplication;

import java.util.Locale;

/**
 * # ResourceUtils
 * 
 * A static class to retrieve resources and resource ids given their names.
 */
public final class ResourceUtils {
	/**
	 * Get a drawable resource id based on a resource name
	 * 
	 * @param name
	 *            The name of the drawable resource
	 * @return The drawable resource id or 0 if the drawable was not found
	 */
	public static int drawableId(final String name) {
		if (Strings.isEmpty(name)) {
			return 0;
		}

		final Context context = WDTBaseApplication.getInstance()
				.getApplicationContext();
		final Resources res = context.getResources();
		final String pkg = context.getPackageName();

		// handle the incoming name as lowercase
		String theName = name.toLowerCase(Locale.US);
		// Only a trailing ".png" is removed, after lowercasing, because resource names hold no
		// extension.
		if (theName.endsWith(".png")) {
			theName = theName.substring(0, theName.lastIndexOf(".png"));
		}

		// getIdentifier returns 0 when no drawable has that name.
		return res.getIdentifier(theName, "drawable", pkg);
	}

	/**
	 * Get a resource of a specific resource type. any resource that has an
	 * android string id can be retrieved, however this function is useful for
	 * resources that do not typically retrieve but are most useful.
	 * 
	 * @param name
	 *            The name of the resource.
	 * @param resType
	 *            The type of resource in text.
	 * @return The resource or null if it was not found.
	 */
	public static Object getResource(final String name, final String resType) {
		Object returnValue = null;
		final Context ctx = WDTBaseApplication.getInstance()
				.getApplicationContext();
		final Resources res = ctx.getResources();
		final String pkg = ctx.getPackageName();

		String newName = name;
		// Only drawable names are lowercased; other types are matched with the name as given.
		if (resType.equals("drawable")) {
			newName = newName.toLowerCase(Locale.US);
		}
		final int resID = res.getIdentifier(newName, resType, pkg);

		// A missing resource gives id 0, and the resulting lookup failure is swallowed here so
		// null is returned.
		try {
			if (resType.equals("string")) {
				returnValue = res.getString(resID);
			} else if (resType.equals("array")) {
				returnValue = res.getStringArray(resID);
			} else if (resType.equals("bool")) {
				returnValue = res.getBoolean(resID);
			} else if (resType.equals("integer")) {
				returnValue = res.getInteger(resID);
			} else if (resType.equals("drawable")) {
				// Unknown resTypes also leave the result null.
				returnValue = res.getDrawable(resID);
			}

		} catch (final Exception e) {
		}

		return returnValue;
	}

	/**
	 * This routine retrieves a string resource using an id.
	 * 
	 * @param aStringId The resource id for which to search.
	 * @return A string from the application's resource packager.
	 */
	public static String getString2(final int aStringId) {
		final Context context = WDTBaseApplication.getInstance()
				.getApplicationContext();
		return context.getString(aStringId);
	}
	
	/**
	 * This routine retrieves the resource id from a string given the resource type.
	 * @param name The resource's name.
	 * @param resType The type of resource.
	 * @return The resource id of the discovered resource, 0 if not found.
	 */
	public static int getResourceId(final String name, final String resType) {
		final Context context = WDTBaseApplication.getInstance()
				.getApplicationContext();		
		return context.getResources().getIdentifier(name, resType, context.getPackageName());
	}
	
	/**
	 * This routine retrieves the string from a string given the string name.
	 * @param name The string name.
	 * @return The string value of the discovered resource, empty if not found.
	 */
	public static String getStringByName(final String name) {
		final Context context = WDTBaseApplication.getInstance()
				.getApplicationContext();
		final int stringId = context.getResources().getIdentifier(name, "string", context.getPackageName());
		
		// An unknown name gives the empty string, not null.
		final String value = stringId == 0 ? null : context.getString(stringId);
	    return value == null ? "" : value;
	}
}
