package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.gui.WDTDialogActivity;

/**
 * # UiUtils
 * 
 * Utility class that standardizes the functionality for user input and object events.
 */
public final class UiUtils {

	/**
	 * This routine will show an alert dialog with a positive action button and a dismiss listener to dismiss the dialog.
	 * @param context The application context which yields access to resource bundles.
	 * @param title A string representing text to use as the title of the dialog.
	 * @param message A string representing text to use as the message content of the dialog.
	 */
	public static void showAlert(final Context context,
			final String title,
			final String message) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		if (title != null) {
			alertDialogBuilder.setTitle(title);
		}
		alertDialogBuilder.setMessage(message);
		// Not cancelable, so only the OK button closes the dialog.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogDismissListener());
		
		// create alert dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Hide on-screen keyboard
	 * 
	 * @param view
	 *            from which InputMethodManager is derived
	 */
	public static void hideKeyboard(final View view) {
		final InputMethodManager imm = (InputMethodManager) view
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Calculate the size of the fitting text from the given view object.
	 * 
	 * @param text
	 *            Text to be measured
	 * @param textView
	 *            view object to get the text paint object
	 */
	public static void fitTextToView(final String text, final TextView textView) {
		final TextPaint paint = textView.getPaint();
		// The rect is only an output buffer; getTextBounds replaces its values.
		final Rect bounds = new Rect(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
		paint.getTextBounds(text, 0, text.length(), bounds);

		final int xpad = textView.getPaddingLeft() + textView.getPaddingRight();
		final int ypad = textView.getPaddingTop()
				+ textView.getPaddingBottom();

		final int controlWidth = textView.getWidth() - xpad;
		final int controlHeight = textView.getHeight() - ypad;

		// Before layout the view size is 0, and then the text size is left untouched.
		if ((controlWidth == 0) || (controlHeight == 0)) {
			return;
		}

		// Always restarts from the 16-unit scaled base, not from the view's current size, and
		// measures the text at that size.
		float textSize = DisplayUtils.scaledTextSize();
		paint.setTextSize(textSize);
		paint.getTextBounds(text, 0, text.length(), bounds);
		final float step = 1.0F;

		int retryCount = 0;

		// Shrinks one pixel per pass, at most nine times; for example a base of 32 can drop to 23.
		while ((bounds.width() > controlWidth) || (bounds.height() > controlHeight)) {
			retryCount++;
			
			// After ten passes the loop gives up without applying any size.
			if (retryCount >= 10) {
				break;
			}
			
			textSize -= step;
			paint.setTextSize(textSize);
			paint.getTextBounds(text, 0, text.length(), bounds);
		}

		// Only sizes that fit, or the unchanged base size when it fit at once, are applied to the
		// view.
		if (retryCount != 10) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

	/**
	 * Open a dialog activity and display the given detail <br>
	 * 
	 * @param title
	 *            Title of the dialog popup
	 * @param message
	 *            Dialog message
	 */
	public static void showDialogActivity(final String title,
			final String message) {
		final Context context = WDTBaseApplication.getInstance()
				.getApplicationContext();

		final String packageName = WDTBaseApplication.getInstance().getPackageName();
		final Intent dialogIntent = new Intent(context,
				WDTDialogActivity.class);
		// Extra keys are prefixed with the package name, which the dialog activity must use to
		// read them.
		dialogIntent.putExtra(packageName + ".title", title);
		dialogIntent.putExtra(packageName + ".message", message);
		dialogIntent.putExtra(packageName + ".showNegativeButton", false);
		// NEW_TASK is needed because an application context, not an activity, starts the activity.
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_HISTORY);
		context.startActivity(dialogIntent);
	}
}
