package unnamed;

import android.text.format.Time;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * #TimeUtils
 * 
 * A utility class that performs epoch-time conversions and formatting.
 */
public final class TimeUtils {

	/**
	 * Milliseconds per second.
	 */
	public static int millisPerSecond = 1000;
	
	/**
	 * Milliseconds per minute.
	 */
	public static int millisPerMinute =  millisPerSecond * 60;
	
	/**
	 * Milliseconds per hour.
	 */
	public static int millisPerHour = millisPerMinute * 60;
	
	/**
	 * Milliseconds per day.
	 */
	public static int millisPerDay = millisPerHour * 24;

	/**
	 * This function parses an english date and returns the day index.
	 * @param aName A string input that represents any day of the week.
	 * @return The index representing the specified day.
	 */
	public static int parseDayOfWeek(final String aName) {
		// Throws on a null name; Locale.US keeps lowercasing independent of the device locale.
		final String lowercase = aName.toLowerCase(Locale.US);
		// Stays 0 for any unrecognised name, so callers see 0 as "no match" and 1..7 as
		// Sunday..Saturday.
		int dayIndex = 0;
		if (lowercase.equals("sunday") || lowercase.equals("sun"))
			dayIndex = 1;
		else if (lowercase.equals("monday") || lowercase.equals("mon"))
			dayIndex = 2;
		else if (lowercase.equals("tuesday") || lowercase.equals("tue"))
			dayIndex = 3;
		else if (lowercase.equals("wednesday") || lowercase.equals("wed"))
			dayIndex = 4;
		else if (lowercase.equals("thursday") || lowercase.equals("thu"))
			dayIndex = 5;
		else if (lowercase.equals("friday") || lowercase.equals("fri"))
			dayIndex = 6;
		else if (lowercase.equals("saturday") || lowercase.equals("sat"))
			dayIndex = 7;
		return dayIndex;
	}

	/**
	 * This function returns the current system time.
	 * @return The current system time as a long value.
	 */
	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * This function returns the day unit name.
	 * @param aDayIndex The day index.
	 * @param theShortForm A boolean flag to determine if full or abbreviated day names are returned.
	 * @return A string representation of the day unit name.
	 */
	public static String dayName(final int aDayIndex, final boolean theShortForm) {
		// Index 7 maps to 0 here and falls into default, giving Saturday; 0 and any unmatched
		// remainder, including negatives such as -1, also yield Saturday.
		final int dayOfWeek = aDayIndex % 7;
		switch (dayOfWeek) {
		case 1:
			return theShortForm ? "Sun" : "Sunday";
		case 2:
			return theShortForm ? "Mon" : "Monday";
		case 3:
			return theShortForm ? "Tue" : "Tuesday";
		case 4:
			return theShortForm ? "Wed" : "Wednesday";
		case 5:
			return theShortForm ? "Thu" : "Thursday";
		case 6:
			return theShortForm ? "Fri" : "Friday";
		default:
			return theShortForm ? "Sat" : "Saturday";
		}
	}

	/**
	 * This function returns the formatted time string, given the specified time value.
	 * @param aTime The time.
	 * @param aPattern The format to apply to the time string.
	 * @return A formatted time string.
	 */
	public static String formatTime(final long aTime, final String aPattern) {
		String patternToUse = new String(aPattern);
		// The zone token is swapped for a placeholder so Time.format leaves it alone, then filled
		// in from SimpleDateFormat below.
		final boolean needsZone = aPattern.contains("%Z");

		if (needsZone)
			patternToUse = patternToUse.replace("%Z", "*Z*");

		final Time t = new Time();
		t.set(aTime);
		String s = t.format(patternToUse);
		if (patternToUse.contains("%p") && s.contains(" am"))
			s = s.replace(" am", " AM");
		if (patternToUse.contains("%p") && s.contains(" pm"))
			s = s.replace(" pm", " PM");
		// Drops only one leading zero, so "09:30" becomes "9:30".
		if (s.startsWith("0"))
			s = s.substring(1);

		final SimpleDateFormat tzFormat = new SimpleDateFormat("zzz", Locale.US);
		if (needsZone)
			s = s.replace("*Z*", tzFormat.format(new Date(aTime)));
		// For example "05/03" has already lost its first zero above and becomes "5/3" here.
		s = s.replaceAll("/0", "/"); // drop leading zeros after slashes

		return s;
	}

	/**
	 * This function parses a date string, returns the Date object, given the
	 * specific format.
	 * 
	 * @param aDateString
	 *            The input date string.
	 * @param aFormat
	 *            The format to apply to the date string.
	 * @return The date object representing the date string.
	 */
	public static Date parseDate(final String aDateString,
			final String aFormat) {
		final SimpleDateFormat format = new SimpleDateFormat(aFormat, Locale.US);
		// Parsing with a ParsePosition returns null on failure instead of throwing.
		return format.parse(aDateString, new ParsePosition(0));
	}

	/**
	 * This function returns the interval between two times, in whole days.
	 * 
	 * @param aBaseTime
	 *            The base time.
	 * @param aCurrentTime
	 *            The time to compare with the base time.
	 * @return Returns the interval between the two times.
	 */
	public static int daysBetween(final long aBaseTime, final long aCurrentTime) {
		// Integer division by millisPerDay happens before floor, so the result is already
		// truncated; abs makes the argument order irrelevant. Example: 36 hours gives 1.
		final Double doubleResult = Math.floor(Math.abs(aCurrentTime
				- aBaseTime)
				/ millisPerDay);
		return doubleResult.intValue();
	}

	/**
	 * This function returns the date 10 days before the given date.
	 * 
	 * @param aDate
	 *            The date to be used as baseline.
	 * @return The date 10 days before the given date.
	 */
	public static Date tenDaysBefore(final Date aDate) {
		// Uses the default time zone, so the shift is ten calendar days, not always exactly 240
		// hours.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(aDate);
		calendar.add(Calendar.DAY_OF_YEAR, -10);
		return calendar.getTime();
	}
	
    /**
     * This routine parses a date in UTC given a particular format.
     *
     * @param a_dateStr The string to parse.
     * @param a_format The format to apply to the string.
     * @return A time in milliseconds, or 0 if the string could not be parsed.
     */
    public static long parseUtcMillis(
        final String a_dateStr,
        final String a_format) {        
        long timeMillis = 0;
        SimpleDateFormat dateFormat = null;
        try {
            dateFormat = new SimpleDateFormat(a_format, Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Throws NullPointerException on a null string; only ParseException is mapped to the 0
            // return.
            Date date = dateFormat.parse(a_dateStr);
            timeMillis = date.getTime();
        } catch (ParseException e) {}
        return timeMillis;
    }
}
