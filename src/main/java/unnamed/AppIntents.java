package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.weatherradio.settings.WDTSettingsActivity;

import java.io.File;
import java.util.Locale;

/**
 * #AppIntents
 * 
 * [Internal Use]:
 * <br><br>
 * Utility class to facilitate launches to various application UI components (e.g., settings, dialogs, web page, etc.).
 */
public final class AppIntents {
	/**
	 * The package name of the application that contains the intents.
	 */
	private static final String actionPrefix = AppConfig.getPackageName();
	
	/**
	 * This routine will append the application's action prefix (usually the
	 * application's package name) to the action given.
	 * 
	 * @param action The simple name of the action.
	 * @return An action which includes the application's action prefix.
	 */
	public static String qualify(final String action) {
		// Gives "<package>.<action>", the same shape that the broadcast methods build by hand.
		return String.format(Locale.getDefault(), "%s.%s", actionPrefix, action);
	}

	/**
	 * This routine will open the settings screen.
	 * @param context The application context that can be used with a resource bundle.
	 */
	public static void openSettings(final Context context) {
		final Intent intent = new Intent(context,
				WDTSettingsActivity.class);
		final MediaConfig config = MediaConfig.getInstance();
		final String className = config
				.getViewClassName(WDTSettingsActivity.class);
		if (className != null)
			intent.putExtra(qualify("config"), className);
		context.startActivity(intent);
	}

	/**
	 * [Internal Use]
	 * <br><br>
	 * This routine will share a screenshot file along with optional text.
	 * 
	 * @param context
	 * @param theScreenshotFile The screenshot image file
	 * @param theShareText The text to share, may be null
	 */
	public static void shareScreenshot(final Context context,
			final File theScreenshotFile, final String theShareText) {
		final String appDisplayName = AppConfig
				.getString("appDisplayName");

		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, appDisplayName + " screenshot");
		// A null recipient array is placed in EXTRA_EMAIL so no addresses are prefilled.
		final String[] toRecipients = null;
		shareIntent.putExtra(Intent.EXTRA_EMAIL, toRecipients);
		// Overwritten by "image/png" a few lines below; only the last setType takes effect.
		shareIntent.setType("text/plain");
		if (theShareText != null)
			shareIntent.putExtra(Intent.EXTRA_TEXT, theShareText);
		// Lets the chosen receiving app read the attached file URI.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.setType("image/png");
		shareIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(theScreenshotFile));
		context.startActivity(Intent.createChooser(shareIntent,
				"Send Screenshot"));
	}
			
  /**
   * [Internal Use]
   */
	public static void startActivityOfClass(final Context context,
			final Class klass) {
		context.startActivity(new Intent(context, klass));

	}

    /**
     * [Internal Use]
     */
	public static void openUrl(final Context context, final String aUrl) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(aUrl));
		// Brings an existing instance of the target activity to the front rather than stacking a
		// new one, when the handler allows it.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}
	
	/**
	 * This routine will assist sending update of type categoryIntent with data toUpdate.
	 * @param categoryIntent Contains the category type, (e.g., warning, alert, etc).
	 * @param toUpdate Contains the update value.
	 */
	public static void broadcastInt(String categoryIntent, int toUpdate){
		// Actions already carrying the prefix are used unchanged, so "x" and "<package>.x" reach
		// the same receivers.
		if (!categoryIntent.startsWith(actionPrefix)){
			categoryIntent = actionPrefix + "." + categoryIntent;
		}
		final Intent updateIntent = new Intent(categoryIntent);
		updateIntent.putExtra("data", toUpdate);
		// Sent through the local broadcast manager, so only receivers inside this app get the
		// update, under the "data" extra.
		LocalBroadcastManager.getInstance(WDTBaseApplication.getInstance().getApplicationContext()).sendBroadcast(updateIntent);
	}
	
	/**
	 * This routine will assist sending update of type categoryIntent with data toUpdate.
	 * @param categoryIntent Contains the category type, (e.g., warning, alert, etc).
	 * @param toUpdate Contains the Parceleable object to broadcast.
	 */
	public static void broadcastParcelable(String categoryIntent, Parcelable toUpdate){
		if (!categoryIntent.startsWith(actionPrefix)){
			categoryIntent = actionPrefix + "." + categoryIntent;
		}
		final Intent updateIntent = new Intent(categoryIntent);
		updateIntent.putExtra("data", toUpdate);
		LocalBroadcastManager.getInstance(WDTBaseApplication.getInstance().getApplicationContext()).sendBroadcast(updateIntent);
	}
	
	/**
	 * This routine will assist sending update of type categoryIntent with data toUpdate.
	 * @param categoryIntent Contains the category type, (e.g., warning, alert, etc).
	 * @param toUpdate Contains the String to broadcast.
	 */
	public static void broadcastString(String categoryIntent, String toUpdate){
		if (!categoryIntent.startsWith(actionPrefix)){
			categoryIntent = actionPrefix + "." + categoryIntent;
		}
		final Intent updateIntent = new Intent(categoryIntent);
		updateIntent.putExtra("data", toUpdate);
		LocalBroadcastManager.getInstance(WDTBaseApplication.getInstance().getApplicationContext()).sendBroadcast(updateIntent);
	}
	
	/**
	 * The package name is placed into the store details URL as-is, without encoding.
	 */
	public static void openPlayStore(final Context context, final String packageName) {
		final String playStoreUri = "https://play.google.com/store/apps/details?id=%s";
		context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(String.format(playStoreUri, packageName))));
	}
			
	/**
	 * This routine will broadcast the given action without data.
	 * @param action Contains the action to broadcast.
	 */
	public static void broadcastAction(String action){
		// The intent carries no extras.
		if (!action.startsWith(actionPrefix)){
			action = actionPrefix + "." + action;
		}
		final Intent updateIntent = new Intent(action);
		LocalBroadcastManager.getInstance(WDTBaseApplication.getInstance().getApplicationContext()).sendBroadcast(updateIntent);
	}
}
