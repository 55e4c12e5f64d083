/*
 * Receives a loaded image for the upload screen, stores it in the activity's bitmap field and
 * shows it in the thumbnail view.
 */
package com.valteno.android.weatherradio.cellJournalist;

import android.graphics.Bitmap;

import unnamed.BitmapCallback;

final class BitmapResultCallback implements BitmapCallback {

	final WDTCellJournalistUploadActivity activity;

	BitmapResultCallback(WDTCellJournalistUploadActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onBitmapLoaded(Bitmap result) {
    	// If loaded, set the result and update the image Thumbnail view
        if ( result != null ) {
        	// A null result leaves the earlier bitmap and thumbnail unchanged.
        	activity.bitmap = result;
        	activity.imageView.setImageBitmap(activity.bitmap);
        }
    }
}
