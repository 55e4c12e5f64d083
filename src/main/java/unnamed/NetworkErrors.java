package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.go.abclocal.kgo.android.weather.R;

import java.io.IOException;

/**
 * #NetworkErrors
 * 
 * A static class that reports errors that can occur during network operations.
 */
public final class NetworkErrors {
	/**
	 * Store the reference to alert dialog object.
	 */
	static AlertDialog currentDialog = null;

	/**
	 * Use to dismiss the existing AlertDialog window.
	 */
	private static DialogInterface.OnClickListener dismissListener = new NeutralDismissListener();
		
	/**
	 * This function shows a UI error given an IOException object.
	 * @param context The application context containing resources.
	 * @param error An IOException object containing the error details.
	 */
	public static void showNetworkError(final Context context,
			final IOException error) {
		// Only one error dialog at a time; later errors are dropped until it is dismissed or its
		// activity is destroyed.
		if (isDialogShowing()) {
			return;
		}
		String message = null;
		if (error != null) {
			// The error is matched by its toString prefix, so subclasses of these exceptions fall
			// through to the raw message.
			final String errorClass = error.toString();
			message = error.getMessage();
			if (errorClass.startsWith("java.net.UnknownHostException")) {
				message = context.getString(R.string.UnknownHostException);
			} else if (errorClass.startsWith("java.net.SocketTimeoutException")) {
				message = context.getString(R.string.SocketTimeoutException);
			} else if (errorClass.startsWith("java.net.ConnectException")) {
				message = context.getString(R.string.ConnectException);
			} else if (errorClass.startsWith("java.net.NoRouteToHostException")) {
				message = context.getString(R.string.NoRouteToHostException);
			} else if (errorClass.startsWith("java.net.PortUnreachableException")) {
				message = context.getString(R.string.PortUnreachableException);
			}
		} else {
			message = context.getString(R.string.UnknownNetworkError);
		}
		showErrorDialog(context, message);
	}

	/**
	 * This function shows a UI error using a message.
	 * @param context The application context containing resources.
	 * @param message A string message containing the error details.
	 */
	public static void showErrorDialog(final Context context,
			final String message) {
		if (isDialogShowing()) {
			return;
		}

		final String title = ResourceUtils.getString2( R.string.dialogTitleNetworkErr);
		// A null message, which can come from an unrecognised error without text, shows nothing.
		if (message != null) {
			final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setTitle(title);
			dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			dialogBuilder.setMessage(message);
			dialogBuilder.setCancelable(false);
			// Add neutral button
			dialogBuilder.setNeutralButton(context.getString(android.R.string.ok), dismissListener);

			// Stored before show so later calls are suppressed; ClearDialogOnDismissListener
			// resets it on dismiss.
			currentDialog = dialogBuilder.create();
			if (context instanceof Activity) {
				currentDialog.setOwnerActivity((Activity) context);
			}
			currentDialog.setOnDismissListener(
					new ClearDialogOnDismissListener());
			currentDialog.show();
		}
	}

	/**
	 * Whether an error dialog is up. One whose activity was destroyed under it (as on rotation)
	 * went with its window without being dismissed, and no longer counts.
	 */
	private static boolean isDialogShowing() {
		return (currentDialog != null) && !((currentDialog.getOwnerActivity() != null)
				&& currentDialog.getOwnerActivity().isDestroyed());
	}

	/**
	 * This function checks if network is available.
	 * @param context The application context containing resources for connection monitoring.
	 * @return A boolean flag indicating whether network is available or not.
	 */
	public static boolean isNetworkAvailable(final Context context) {
		boolean isMobileNetworkConnected = false;
		boolean isWifiNetworkConnected = false;
		boolean isNetworkAvailable = false;
		// A null context reports no network.
		if (context != null) {
			// see if we have either a wifi or data network available
			final ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Each network type is looked up twice; a missing type counts as not connected.
			isMobileNetworkConnected = (connManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) ? connManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.isConnectedOrConnecting() : false;
			isWifiNetworkConnected = (connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) ? connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.isConnectedOrConnecting() : false;

			isNetworkAvailable = isMobileNetworkConnected
					|| isWifiNetworkConnected;
		}

		return isNetworkAvailable;
	}
}
