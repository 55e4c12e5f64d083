package unnamed;

import android.graphics.RectF;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

/**
 *  # Strings
 *  Class to handle String operations common throughout the weather application.
 */
public final class Strings {

	/**
	 * Return true if all characters in aVar are included in aCompare
	 * 
	 * @param aVar
	 *            The string to test.
	 * @param aCompare
	 *            The letters to use for comparison.
	 * @return true if all characters in the string are in the comparison
	 *         string.
	 */
	public static boolean allCharsIn(final String aVar, final String aCompare) {
		// An empty aVar returns true; any character of aVar with an empty aCompare gives false.
		boolean isInString = true;
		int aVarIndex = 0;
		while (isInString && aVarIndex < aVar.length()) {
			final char aVarChar = aVar.charAt(aVarIndex++);
			boolean foundOne = false;
			int aCompareIndex = 0;
			while (!foundOne && aCompareIndex < aCompare.length()) {
				final char aCompareChar = aCompare.charAt(aCompareIndex++);
				foundOne = (aVarChar == aCompareChar);
			}
			isInString = foundOne;
		}
		return isInString;
	}

	/**
	 * This routine parses a Rect from a string array of 4 strings.
	 * @param strings Array of strings representing a rectangle given as top, left, bottom and right values.
	 * @return Rect Rectangle value, all zero if the array is not of length 4 or a value does not parse.
	 */
	public static RectF parseRect(final String[] strings) {
		float left = 0.0F;
		float top = 0.0F;
		float right = 0.0F;
		float bottom = 0.0F;
		try {
			// Any length other than 4 yields an all-zero rect; a null array throws.
			if (strings.length == 4) {
				top = Float.valueOf(strings[0]);
				left = Float.valueOf(strings[1]);
				bottom = Float.valueOf(strings[2]);
				right = Float.valueOf(strings[3]);
			}
		} catch (final NumberFormatException e) {
			// right is not reset here, so a failure on the last value leaves everything zero, but
			// one on an earlier value keeps right at 0 only because it was never assigned.
			top = 0.0F;
			left = 0.0F;
			bottom = 0.0F;
		}
		return new RectF(left, top, right, bottom);
	}
	
	/**
	 * This function aggregates a set of strings into a single string delimited by commas.
	 * @param list An array list of strings.
	 * @return Returns a comma delimited string.
	 */
	public static String join(final ArrayList<String> list) {
		// An empty list gives an empty string; null elements appear as the text "null".
		final StringBuilder sb = new StringBuilder();
		final Iterator<String> i = list.iterator();
		while (i.hasNext()) {
			sb.append(i.next());
			if (i.hasNext()) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * This function checks to see if the string is null, empty or the text "null".
	 * @param aString A string to check for content.
	 * @return True if string has no value.
	 */
	public static boolean isEmpty(final String aString) {
		// The literal text "null" counts as empty, matching isValid as its exact opposite.
		return aString == null || aString.length() == 0
				|| aString.equals("null");
	}

	/**
	 * This function checks to see if the string is NOT null 
	 * and has a length > 0
	 * 
	 *  Will not accept "null" as a valid string value
	 *  
	 * @param aString The input string to check to see if it has a value
	 * @return True if the string has a value
	 * 
	 */
	public static boolean isValid(final String aString) {
		return aString != null && aString.length() > 0
				&& !aString.equals("null");
	}
	
	/**
	 * This function URL-encodes a string using UTF-8.
	 * @param aString A string to encode.
	 * @return The encoded string.
	 */
	public static String urlEncode(final String aString) {
		String output = null;
		try {
			output = URLEncoder.encode(aString, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
		}
		// Null only if UTF-8 were unsupported; a null input is not guarded here.
		return output;
	}
	
}
