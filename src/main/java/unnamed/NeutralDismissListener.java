/*
 * Dismisses the clicked dialog; NetworkErrors shares one instance across its error dialogs' OK
 * buttons.
 */
package unnamed;

import android.content.DialogInterface;

final class NeutralDismissListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
