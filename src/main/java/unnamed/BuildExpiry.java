package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** 
 *  # BuildExpiry
 *	Contains build flags and the date after which the application build expires.
 *
 *  @note
 *  expiryEnabled refers to expire functionality; if set to false, isExpired() always returns false.
 */
public final class BuildExpiry {	
	/**
	 * Boolean flag which enables the expiry date check when set to true.
	 */
	public static boolean expiryEnabled = false;
	
	/**
	 * Boolean flag indicating whether ads are enabled.
	 */
	public static boolean adsEnabled = true;
	
	/**
	 * Boolean flag indicating whether logging is enabled.
	 */
	public static boolean loggingEnabled = true;
	
	/**
	 * The date after which the build expires.
	 */
	public static final Date expiryDate = (new GregorianCalendar(2013, Calendar.JUNE, 15)).getTime();
		
	/**
	 * A boolean function that checks if the current system time exceeds the specified expiry date.
	 * @return True when expiryEnabled is true and when the current system time exceeds the specified date.
	 */
	public static boolean isExpired() {
		// Stays false whenever expiryEnabled is false, so the date is only compared when the flag
		// is switched on at runtime.
		boolean expired = false;		
		if (expiryEnabled) {
			GregorianCalendar currentDate= new GregorianCalendar();
			Date currentTime = currentDate.getTime(); 			
			// Date.after is strict, so a current time equal to expiryDate to the millisecond does
			// not count as expired.
			expired = currentTime.after(expiryDate) ? true : false;
		}
		return expired;	
	}
}
