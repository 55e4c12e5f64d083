/*
 * Receives a loaded bitmap, or null when the load failed.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapCallback {
	public abstract void onBitmapLoaded(Bitmap bitmap);
}
