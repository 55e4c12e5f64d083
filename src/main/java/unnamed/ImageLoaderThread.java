package unnamed;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Services the loader's pending image requests, from cache or by download.
 */
final class ImageLoaderThread implements Runnable {
	
	final UrlImageLoader loader;
	
	/**
	 * Creates a new image loader thread.
	 *
	 * @param loader the loader
	 */
	ImageLoaderThread(UrlImageLoader loader) {
		this.loader = loader;
	}
	
	/**
	 * Downloads the bitmap and stores it in the cache.
	 * 
	 * @param fileUrl
	 *            the bitmap url
	 * @return the bitmap
	 */
	private Bitmap downloadBitmap(String fileUrl) {
		URLConnection connection;
		BufferedInputStream buffer = null;
		InputStream stream = null;
		URL url;
		Bitmap bitmap = null;
		
		try {
			url = new URL(fileUrl);
			connection = url.openConnection();
			connection.connect();
			stream = connection.getInputStream();
			buffer = new BufferedInputStream(stream);
			
			// With a target size, the image is scaled to exactly width by height, ignoring aspect
			// ratio.
			if (loader.targetSize != null) {
				bitmap = ImageUtils
						.decodeScaledStream(buffer, loader.targetSize.x, loader.targetSize.y);
			} else {
				bitmap = ImageUtils.decodeStream(buffer);
			}
			
			if (bitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The decoded (possibly scaled) bitmap is re-encoded as lossless PNG, so the cache
				// holds the scaled form, not the original bytes.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				ImageCache.saveToCache(fileUrl, baos.toByteArray());
			}
		} catch (IOException e) {
		} finally {
			
			try {
				if (stream != null) {
					stream.close();
				}
				if (buffer != null) {
					buffer.close();
				}
			} catch (IOException e) {
			}
		}
		
		return bitmap;
	}
	
	@Override
	public final void run() {
		// loop until all pending requests have been serviced
		synchronized (this) {
			// Drains the shared pending list until empty, so requests queued while this loop runs
			// are also picked up before the thread exits.
			PendingRequest request;
			while ((request = loader.nextRequest()) != null) {
				// Requests without a URL are dropped rather than failing the loop.
				if (request.url == null) {
					continue;
				}
				
				// if the file exists in cache, decode the file from cache
				String cacheString = request.url;
				Bitmap bitmap = null;
				
				// A cached entry that fails to decode falls through to a fresh download.
				if (ImageCache.isCached(cacheString)) {
					bitmap = ImageCache.loadCachedBitmap(cacheString);
				}
				
				// if the file was not in cache, download it
				if (bitmap == null) {
					bitmap = downloadBitmap(request.url);
				}
				
				// if loading was successful, display the bitmap
				if (bitmap != null) {
					ImageDisplayTask displayer = new ImageDisplayTask(this, request, bitmap);
					// The bitmap is handed to the loader's handler so the view is touched on that
					// handler's thread, not this worker.
					loader.handler.post(displayer);
				}
			}
		}
	}
}
