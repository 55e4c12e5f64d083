/*
 * Keeps downloaded images as files in a cache subdirectory, with an in-memory map recording which
 * file names were written. A periodic cleanup task, created on the first isCached call, deletes
 * old files and removes their names from the map. Keys come from the URL with slashes turned into
 * underscores and a fixed prefix added, so saveToCache, isCached and the cleanup task all agree on
 * names.
 */
package unnamed;

import android.graphics.Bitmap;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.PeriodicTaskRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class ImageCache {

	/**
	 * Five minutes, passed as both timing arguments of the runner.
	 */
	static final int cleanupInterval = TimeUtils.millisPerMinute * 5;
	private static PeriodicTaskRunner cleanupTimer;

	// Keep a map of all the images that are being remembered
	static Map cachedKeys = new HashMap();

	// Loads the image from the cache
	public static Bitmap loadCachedBitmap(String url) {

		String fileKey = url.replace('/', '_');
		String fileName = String.format("imageFromUrlCache.%s", fileKey);
		// isCached replaces slashes again, which changes nothing since none remain; an unlisted
		// key gives null without touching disk.
		File f = isCached(fileKey) ? new File(cacheDirectory(), fileName) : null;
		// An empty file is treated as missing and returns null.
		return f != null && f.length() > 0 ?
				ImageUtils.decodeFile(f.getAbsolutePath()) : null;
	}

	// Cache a downloaded image into the FileSystem, cachedKeys store filenames
	public static boolean saveToCache(String url, byte[] data) {
		String fileName = String.format("imageFromUrlCache.%s", url.replace('/', '_'));
		// Guarded by the same lock the cleanup task takes when removing names.
		synchronized(cachedKeys) { cachedKeys.put(fileName, "true"); }
		File cacheFile = new File(cacheDirectory(), fileName);

		boolean completed = true;
		FileOutputStream os;

		try {
			os = new FileOutputStream(cacheFile);
			os.write(data);
			os.close();
		}
		catch (FileNotFoundException e) {	completed = false; }
		catch (IOException e) { completed = false; }

		// False when the file cannot be opened or written.
		return completed;
	}
	
	static File cacheDirectory() {
		File c = WDTBaseApplication.getInstance().getCacheDir();
		File f = new File(c, "imageFromUrlCache");

		if (!f.exists()) {
			f.mkdir();
		}
		return f;
	}
	
	private static Runnable cleanupTask = new ImageCacheCleanupTask();
	
	public static boolean isCached(String url) {
		// Created lazily, so cleanup only begins after the first lookup.
		if (cleanupTimer == null) {
			cleanupTimer =
					new PeriodicTaskRunner(cleanupTask, cleanupInterval, cleanupInterval);
		}

		String findKey = String.format("imageFromUrlCache.%s", url.replace('/', '_'));
		boolean cached = false;
		synchronized(cachedKeys) {	cached = cachedKeys.get(findKey) != null; }
		return cached;
	}
}
