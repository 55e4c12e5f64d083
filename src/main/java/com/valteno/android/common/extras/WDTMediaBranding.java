package com.valteno.android.common.extras;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valteno.android.common.application.WDTBaseApplication;

import java.io.File;

import unnamed.AppPreferences;
import unnamed.AssetLoader;
import unnamed.ImageLoader;
import unnamed.TimeUtils;

/**
 * A view that displays branding graphics for a station.
 * 
 *
 */
public abstract class WDTMediaBranding extends ImageView {
	Handler handler;
	BrandingFetchTask refreshTask;
	/**
	 * Five minutes between branding checks.
	 */
	static final long refreshIntervalMs = 5 * TimeUtils.millisPerMinute;

	public WDTMediaBranding(Context context) {
		super(context);
		loadBranding();
	}

	public WDTMediaBranding(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadBranding();
	}

	public WDTMediaBranding(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadBranding();
	}

	/**
	 * Get the branding URL to use in fetching station info. Subclasses must
	 * implement this.
	 */
	protected abstract String getBrandingUrl();

	/**
	 * Get the key that stores the last check timestamp for the branding.
	 */
	protected abstract String getTimestampKey();

	/**
	 * This is only used when the system does not have yet have the branding
	 * loaded. If this is different from getBrandingUrl, the image will be
	 * fixed up the first time the branding is fetched successfully.
	 * 
	 * @return A URL of a resource within the APK assets. By convention, name
	 *   this resource the same name it has on the network, i.e., the
	 *   last segment of the branding URL.
	 */
	protected abstract String getFallbackUrl();

	private void loadBranding() {
		String cachePath = getCachePath();
		ImageLoader loader = new ImageLoader();
		MediaBrandingCallback brandingCallback =
				new MediaBrandingCallback(this);

		// A cached copy from an earlier fetch wins over the asset bundled in the APK.
		if (AssetLoader.fileExists(cachePath)) {
			loader.setTag(cachePath);
			loader.loadFile(cachePath, brandingCallback);
		} else {
			final String fallbackUrl = getFallbackUrl();
			loader.setTag(fallbackUrl);
			loader.loadAsset(fallbackUrl, brandingCallback);
		}
		
		// The handler is bound to the constructing thread's looper, so the view must be built on a
		// thread with a looper.
		handler = new Handler();
		refreshTask = new BrandingFetchTask(this);

		long lastCheckTimestamp = AppPreferences.getLongPref(
			getTimestampKey());
		// A missing timestamp is read as 0, making the elapsed time huge, so the first check runs
		// at once.
		long msSinceLastCheckedBranding =
			(System.currentTimeMillis() - lastCheckTimestamp);
		
		if (msSinceLastCheckedBranding > refreshIntervalMs) {
			// At least the refresh interval has elapsed since the last
			// check.  (this could be because we've never checked before)
			handler.post(refreshTask);
		} else {
			// The refresh interval hasn't elapsed since the last check.
			// As usual, try again after the amount of time left.
			handler.postDelayed(refreshTask, refreshIntervalMs -
					msSinceLastCheckedBranding);
		}
	}

	final String getCachePath() {
		final String brandingUrl = getBrandingUrl();
		// The file name keeps its leading "/", so concatenating it to the directory path gives a
		// full path; a URL without "/" gives the whole URL.
		final String fileName = brandingUrl.substring(
			brandingUrl.lastIndexOf("/"));
		final File cacheDirBase =
			WDTBaseApplication.getInstance().getCacheDir();
		final File cacheDir = new File(cacheDirBase, "branding");
		if (!cacheDir.exists()) {
			// The result of mkdir is not checked; a failed create shows up later as a failed
			// write.
			cacheDir.mkdir();
		}
			
		return cacheDir.getAbsolutePath().concat(fileName);
	}
}
