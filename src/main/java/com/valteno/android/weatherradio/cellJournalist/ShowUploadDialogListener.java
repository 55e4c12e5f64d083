/*
 * Shows the activity's upload-source dialog when the navigation bar's upload button is tapped.
 */
package com.valteno.android.weatherradio.cellJournalist;

import android.view.View;

final class ShowUploadDialogListener implements View.OnClickListener {
	
	final WDTCellJournalistActivity activity;

	ShowUploadDialogListener(WDTCellJournalistActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick( View v ) {
		activity.uploadDialog.show();
	}

}
