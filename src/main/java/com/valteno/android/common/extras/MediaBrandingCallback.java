package com.valteno.android.common.extras;

import android.graphics.Bitmap;

import unnamed.BitmapCallback;

/**
 * Shows a loaded branding bitmap in the branding view.
 */
final class MediaBrandingCallback implements BitmapCallback {
	final WDTMediaBranding branding;
	
	MediaBrandingCallback(WDTMediaBranding branding) {
		this.branding = branding;
	}
	
	@Override
	public final void onBitmapLoaded(Bitmap bitmap) {
		// A failed load leaves the current image in place.
		if (bitmap != null) {
			branding.setImageBitmap(bitmap);
		}
	}
}
