/*
 * Decodes a bitmap in the background from an open input stream, as loadAsset supplies for an
 * asset, then scales it to any target size. Decode failures and out-of-memory errors are swallowed
 * and yield a null bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

final class BitmapDecodeStreamTask extends ImageTask {
	private final InputStream stream;
	private BitmapFactory.Options decodeOptions;
	
	public BitmapDecodeStreamTask(ImageLoader owner, InputStream stream, BitmapCallback callback) {
		super(owner, callback);
		
		this.stream = stream;
		this.decodeOptions = null;
	}
	
	@Override
	protected final Bitmap decodeInBackground() {
		Bitmap bitmap = null;
		
		try {
			if (decodeOptions == null) {
				decodeOptions = new BitmapFactory.Options();
				decodeOptions.inDither = false;
				decodeOptions.inPurgeable = true;
				decodeOptions.inInputShareable = true;
				decodeOptions.inTempStorage = new byte[16384];
			}
			
			// No padding rectangle is wanted, so null is passed for it.
			bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
			
			bitmap = super.scaleBitmap(bitmap);
		} catch (IllegalArgumentException e) {
		} catch (OutOfMemoryError e) {
		}
		
		ImageUtils.gcIfNull(bitmap);
		
		return bitmap;
	}
}
