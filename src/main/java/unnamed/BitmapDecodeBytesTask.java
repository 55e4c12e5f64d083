/*
 * Decodes the first length bytes of an array into a bitmap on the task's background thread, then
 * applies any target size set through the owning loader.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

final class BitmapDecodeBytesTask extends ImageTask {
	private final byte[] bytes;
	private final int offset;
	private final int length;
	
	private BitmapFactory.Options decodeOptions;
	
	public BitmapDecodeBytesTask(ImageLoader owner, byte[] bytes, int length, BitmapCallback callback) {
		super(owner, callback);
		
		this.bytes = bytes;
		// Decoding always starts at index 0 of the array.
		this.offset = 0;
		this.length = length;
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
				// Options are created once per task, on first decode: no dithering, purgeable and
				// input-shareable pixels, and a 16 KB scratch buffer.
				decodeOptions.inTempStorage = new byte[16384];
			}
			
			bitmap = BitmapFactory.decodeByteArray(bytes, offset, length,
					decodeOptions);
			
			bitmap = super.scaleBitmap(bitmap);
		} catch (IllegalArgumentException e) {
		} catch (OutOfMemoryError e) {
		}
		
		ImageUtils.gcIfNull(bitmap);
		
		return bitmap;
	}
}
