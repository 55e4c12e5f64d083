/*
 * Starts background bitmap decodes from files, byte arrays and bundled assets, and tracks the
 * started tasks in activeTasks so applyTransform can give them a target size before they finish.
 * Each task removes itself from the list when it delivers its result.
 */
package unnamed;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.valteno.android.common.application.WDTBaseApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class ImageLoader {
	private int priority = 0;
	private Object tag = null;
	
	/**
	 * Holds ImageTask instances; every access synchronizes on the list, since tasks remove
	 * themselves from it on completion.
	 */
	ArrayList activeTasks;
	
	public ImageLoader() {
		activeTasks = new ArrayList();
	}
	
	public final void setPriority(int priority) {
		this.priority = priority;
	}
	
	public final void applyTransform(int width, int height, Matrix transform) {
		synchronized (activeTasks) {
			for (ImageTask task : (ArrayList<ImageTask>) activeTasks) {
				task.setTargetSize(width, height, transform);
			}
			
			// Only tasks started before this call get the size; the list is then emptied, so a
			// later call reaches only newer tasks.
			activeTasks.clear();
		}
	}
	
	public final void setTag(Object tag) {
		this.tag = tag;
	}
	
	public final void loadFile(String fileName, BitmapCallback callback) {
		BitmapDecodeFileTask task = new BitmapDecodeFileTask(this, fileName, null, 
				callback);
		task.execute();
		
		synchronized (activeTasks) {
			activeTasks.add(task);
		}
	}
	
	public final void loadFileWithOptions(String fileName, BitmapFactory.Options decodeOptions, 
			BitmapCallback callback) {
		BitmapDecodeFileTask task = new BitmapDecodeFileTask(this, fileName, decodeOptions, callback);
		task.execute();
		
		synchronized (activeTasks) {
			activeTasks.add(task);
		}
	}
	
	public final void loadFromBytes(byte[] bytes, int length, BitmapCallback callback) {
		BitmapDecodeBytesTask task = new BitmapDecodeBytesTask(this, bytes, length, callback);
		task.execute();
		
		synchronized (activeTasks) {
			activeTasks.add(task);
		}
	}
	
	public final void loadAsset(String fileName, BitmapCallback callback) {
		AssetManager am = WDTBaseApplication.getInstance().getAssets();
		InputStream is = null;
		
		// For example, "icon.png" opens "package/images/icon.png" from the assets.
		String path = "package/images/" + fileName;
		
		try {
			is = am.open(path);
		} catch (IOException e) {
		}
		
		if (is != null) {
			BitmapDecodeStreamTask task = new BitmapDecodeStreamTask(this, is, callback);
			task.execute();
			
			synchronized (activeTasks) {
				activeTasks.add(task);
			}
		} else {
			// Asset could not be opened; report a null bitmap
			callback.onBitmapLoaded(null);
		}
	}
	
	public final void loadScaledFile(String fileName, BitmapCallback callback) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the dimensions and allocates no pixels.
		opts.inJustDecodeBounds = true;
		
		ImageUtils.decodeFileWithOptions(fileName, opts);
		
		int sampleSize = 1;
		
		int w = opts.outWidth;
		int h = opts.outHeight;
		
		// Halves until both sides are under 1024: 3000×2000 becomes 1500×1000, then 750×500,
		// giving sampleSize 4.
		while (w >= 1024 || h >= 1024) {
			w /= 2;
			h /= 2;
			sampleSize *= 2;
		}
		
		// Fresh options, so inJustDecodeBounds is not carried into the real decode, which would
		// otherwise return no bitmap.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize;
		
		loadFileWithOptions(fileName, opts, callback);
	}
}
