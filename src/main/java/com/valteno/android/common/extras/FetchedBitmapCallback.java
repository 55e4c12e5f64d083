package com.valteno.android.common.extras;

import android.graphics.Bitmap;

import unnamed.BitmapCallback;

/**
 * Shows a freshly fetched branding bitmap in the branding view.
 */
final class FetchedBitmapCallback implements BitmapCallback {
	final BrandingFetchTask task;

	FetchedBitmapCallback(BrandingFetchTask task) {
		this.task = task;
	}

	@Override
	public final void onBitmapLoaded(Bitmap bitmap) {
		// A null bitmap means the bytes could not be decoded, so the cached image stays on screen.
		if (bitmap != null) {
			task.branding.setImageBitmap(bitmap);
		}
	}
}
