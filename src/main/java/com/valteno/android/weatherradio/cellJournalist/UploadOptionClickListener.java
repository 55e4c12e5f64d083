/*
 * Handles the upload-source dialog's buttons and tells them apart by view tag. The camera and
 * gallery tags open the upload activity with "what" set to camera or gallary, plus the feed title.
 * Every tap, including one that matches neither tag, then dismisses the dialog.
 */
package com.valteno.android.weatherradio.cellJournalist;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

final class UploadOptionClickListener implements View.OnClickListener {
	
	final WDTCellJournalistActivity activity;
	
	UploadOptionClickListener(WDTCellJournalistActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick( View v ) {
		final String tag = (String)((Button)v).getTag( );
		if(tag.equals( "cameraButton" )) {
			Intent intent = new Intent(activity, WDTCellJournalistUploadActivity.class);
			intent.putExtra( "title", activity.title );
			intent.putExtra( "what", "camera" );
			activity.startActivity(intent);
		} else if(tag.equals( "gallaryButton" )) {
			Intent intent = new Intent(activity, WDTCellJournalistUploadActivity.class);
			intent.putExtra( "title", activity.title );
			intent.putExtra( "what", "gallary" );
			activity.startActivity(intent);
		}
		activity.uploadDialog.dismiss();
	}
}
