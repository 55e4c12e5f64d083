/*
 * Starts an upload of the chosen photo when the Upload button is tapped.
 */
package com.valteno.android.weatherradio.cellJournalist;

import android.view.View;

final class UploadClickListener implements View.OnClickListener {
	
	final WDTCellJournalistUploadActivity activity;

	UploadClickListener(WDTCellJournalistUploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick( View v ) {
		(new UploadTask(activity)).execute();
	}
}
