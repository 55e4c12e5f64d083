/*
 * Clears NetworkErrors.currentDialog on dismissal, letting the next network error open a dialog.
 */
package unnamed;

import android.content.DialogInterface;

final class ClearDialogOnDismissListener implements DialogInterface.OnDismissListener {
	@Override
	public final void onDismiss(final DialogInterface dialog) {
		NetworkErrors.currentDialog = null;
	}
}
