/*
 * Base for the bitmap decode tasks: decodeInBackground runs on the AsyncTask worker thread,
 * optionally followed by scaleBitmap. onPostExecute then runs on the main thread, hands the result
 * to the callback and removes the task from its loader's activeTasks. A cancelled task delivers
 * nothing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

abstract class ImageTask extends AsyncTask {
	final ImageLoader owner;
	private final BitmapCallback callback;
	
	private boolean succeeded;
	private boolean active;
	
	private int targetWidth;
	private int targetHeight;
	private Matrix transform;
	
	public ImageTask(ImageLoader owner, BitmapCallback callback) {
		this.owner = owner;
		this.callback = callback;
		
		this.succeeded = true;
		this.active = true;
		
		// Zero means no target size, so scaleBitmap leaves the bitmap as decoded.
		this.targetWidth = 0;
		this.targetHeight = 0;
		
		this.transform = null;
	}
	
	protected abstract Bitmap decodeInBackground();
	
	protected final Bitmap scaleBitmap(Bitmap bitmap) {
		// Scaling happens only when a bitmap was decoded and both target sizes are nonzero; the
		// source bitmap is then recycled, unless the scaling returned it itself (it already had the
		// target size).
		if (bitmap != null && targetWidth != 0 && targetHeight != 0) {
			Bitmap scaledBitmap;
			
			if (transform != null) {
				// The whole bitmap is scaled to the target size, then transformed.
				Matrix matrix = new Matrix(transform);
				// A 200×100 bitmap with a 100×100 target gets preScale(0.5, 1.0) before the
				// transform.
				matrix.preScale((float) targetWidth / bitmap.getWidth(), (float) targetHeight / bitmap.getHeight());
				scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			} else {
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
			}
			
			if (scaledBitmap != bitmap) {
				bitmap.recycle();
			}
			
			return scaledBitmap;
		}
		
		return bitmap;
	}
	
	public final void setTargetSize(int width, int height, Matrix matrix) {
		this.targetWidth = width;
		this.targetHeight = height;
		this.transform = matrix;
	}
	
	@Override
	protected Object doInBackground(Object... args) {
		return decodeInBackground();
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		// onPostExecute checks this flag and then skips both the callback and the list removal.
		active = false;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		Bitmap bitmap = (Bitmap)result;
		
		if (active) {
			if (callback != null) {
				if (succeeded && bitmap != null) {
					callback.onBitmapLoaded(bitmap);
				} else {
					// A failed decode still gets a callback, with null.
					callback.onBitmapLoaded(null);
				}
			}
			
			synchronized (owner.activeTasks) {
				// The index is -1 when applyTransform has already cleared the list, and then
				// nothing is removed.
				int index = owner.activeTasks.indexOf(this);
				
				if (index != -1) {
					owner.activeTasks.remove(index);
				}
			}
		}
	}
}
