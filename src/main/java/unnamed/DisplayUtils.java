package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * #DisplayUtils
 * 
 * A static class that facilitates pixel-based sizing calculations.
 */
public final class DisplayUtils {	
	/**
	 * A display metrics object representing the current display for an 
	 * Activity or a Service.  Often used to convert from pixels (px) to or from density pixels (dp).
	 */
	private static DisplayMetrics displayMetrics;
	/**
	 * A boolean flag indicating if external device storage is mounted and is writable.
	 */
	private static boolean externalStorageWritable;
	
	/**
	 * A boolean flag indicating if external storage is mounted and readable.
	 */
	private static boolean externalStorageReadable;
	
	/**
	 * This function converts device independent pixels (dp) to physical pixels depending on the density of the device screen.
	 * @param dp Device independent pixel.
	 * @param context The application context which yields access to the resources bundler.
	 * @return The actual number of pixels needed to draw the element based on the screen density.
	 */
	public static float dpToPixels(float dp, Context context){
	    // Scales against the 160 dpi baseline: 10dp at 320 dpi gives 20 pixels.
	    Resources r = context.getResources();
	    int dpi = r.getDisplayMetrics().densityDpi;
	    float px = dp * (dpi / 160f);
	    return px;
	}
	
	/**
	 * This function gets the screen width.
	 * @return The screen width in pixels.
	 */
	public static int screenWidth()
	{
		// Throws NullPointerException until init has run, as do density, scaledDensity and
		// scaledTextSize.
		return displayMetrics.widthPixels;
	}
	/**
	 * This routine will initialize the library with a window manager.
	 * @param windowManager The window manager with which to initialize the utility class.
	 */
	public static void init(final WindowManager windowManager)
	{
		externalStorageWritable = false;
		externalStorageReadable = false;
		
		displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		
		/* Checks if external storage is available for read and write */
		
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {  //read/write
		    externalStorageWritable = true;
		    externalStorageReadable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {   //read only
		    externalStorageReadable = true;
		    externalStorageWritable = false;
		} else {  // none of them works
		    externalStorageWritable = false;
		    externalStorageReadable = false;
		}
	}
	
	/**
	 * This routine will return true is external storage is readable, false otherwise.
	 * @return True if external storage is readable, false otherwise.
	 */
	public static boolean isExternalStorageReadable() {
		return externalStorageReadable;
	}
	
	/**
	 * This routine will return true if external storage is writable, false otherwise.
	 * @return True if external storage is writable. false otherwise.
	 */
	public static boolean isExternalStorageWritable() {
		return externalStorageWritable;
	}
	
	/**
	 * This routine returns the density level of the current screen.
	 * @return The density level of the current screen.
	 */
	public static float density()
	{
		return DisplayUtils.displayMetrics.density;
	}
	
	/**
	 * This routine returns the scale density level of the current screen.
	 * @return The scale density level of the current screen.
	 */
	public static float scaledDensity()
	{
		return DisplayUtils.displayMetrics.scaledDensity;
	}
	
	/**
	 * This routine returns the standard text size of the current screen.
	 * @return The standard text size of the current screen.
	 */
	public static float scaledTextSize()
	{
		// A 16-unit base text size in scaled pixels, for example 32 pixels at scaledDensity 2.
		return 16 * DisplayUtils.displayMetrics.scaledDensity;
	}
}
