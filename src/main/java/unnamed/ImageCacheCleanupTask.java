/*
 * Deletes prefixed files in the image cache directory older than three minutes and removes their
 * names from ImageCache's map, keeping map and disk consistent.
 */
package unnamed;

import java.io.File;

final class ImageCacheCleanupTask implements Runnable {

	@Override
	public final void run() {
		// Delete cached images older than the expiration interval.
		final long ExpirationInterval = TimeUtils.millisPerMinute * 3;

		File f = ImageCache.cacheDirectory();

		File[] children = f.listFiles();
		Long now = System.currentTimeMillis();
		for (int i = 0; i < children.length; i++) {
			Long f_time = children[i].lastModified();
			boolean valid_cacheFile =
					children[i].getName().startsWith("imageFromUrlCache");
			Long time_diff = now - f_time;
			// Runs every five minutes, so a file can survive up to about eight.
			if (valid_cacheFile && time_diff > ExpirationInterval) {
				children[i].delete();
				synchronized(ImageCache.cachedKeys) {
					// The map key is the file name, as saveToCache stores it.
					ImageCache.cachedKeys.remove(children[i].getName());
				}
			}
		}
	}
}
