/*
 * Decodes an image file by path into a bitmap in the background, using the caller's decode options
 * or defaults when none are given, then scales it to any requested target size.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

final class BitmapDecodeFileTask extends ImageTask {
	private final String fileName;
	private BitmapFactory.Options decodeOptions;
	
	public BitmapDecodeFileTask(ImageLoader owner, String fileName, BitmapFactory.Options decodeOptions, 
			BitmapCallback callback) {
		super(owner, callback);
		
		this.fileName = fileName;
		this.decodeOptions = decodeOptions;
	}
	
	@Override
	protected final Bitmap decodeInBackground() {
		Bitmap bitmap = null;
		
		try {
			// Only a null options argument gets the defaults; options passed in, such as the
			// sample size from loadScaledFile, are used unchanged.
			if (decodeOptions == null) {
				decodeOptions = new BitmapFactory.Options();
				decodeOptions.inDither = false;
				decodeOptions.inPurgeable = true;
				decodeOptions.inInputShareable = true;
				decodeOptions.inTempStorage = new byte[16384];
			}
			
			bitmap = BitmapFactory.decodeFile(fileName, decodeOptions);
			
			bitmap = super.scaleBitmap(bitmap);
		} catch (IllegalArgumentException e) {
		} catch (OutOfMemoryError e) {
		}
		
		ImageUtils.gcIfNull(bitmap);
		
		return bitmap;
	}
}
