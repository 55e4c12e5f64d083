package com.valteno.android.common.extras;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.networking.ResponseListener;
import com.valteno.android.common.networking.WebRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import unnamed.AppPreferences;
import unnamed.AssetLoader;
import unnamed.ImageLoader;

/**
 * Task that fetches and updates the branding.
 *
 */
final class BrandingFetchTask implements ResponseListener, Runnable {
	final WDTMediaBranding branding;
	String cachePath;

	BrandingFetchTask(WDTMediaBranding branding) {
		this.branding = branding;
	}

	private void scheduleNextFetch() {
		// The time is stored even after a failed fetch, so a failure also waits a full interval
		// before the next try.
		AppPreferences.putLongPref(System.currentTimeMillis(),
									branding.getTimestampKey());
		AppPreferences.commitPrefs();
		// The handler is gone once the server has answered 404.
		if (branding.handler != null) {
			branding.handler.postDelayed(branding.refreshTask,
				WDTMediaBranding.refreshIntervalMs);
		}
	}

	private void handleResponse(WebRequest request, byte[] response) {
		WDTBaseApplication.onWebRequestHandled();
		// A success needs both a 200 code and a body; onRequestComplete passes no body, so it
		// never writes the cache.
		final boolean gotResp = request.getResponseCode() == HttpURLConnection.HTTP_OK &&
								response != null;
		if (gotResp) {
			// Replace current image on first update.
			FetchedBitmapCallback replace =
							new FetchedBitmapCallback(this);
			ImageLoader loader = new ImageLoader();
			// The new image is shown right away while the bytes are also written to the cache.
			loader.loadFromBytes(response, response.length, replace);
			
			File fCached = new File(cachePath);
			try {
				FileOutputStream outputStream =
					new FileOutputStream(fCached);
				outputStream.write(response);
				outputStream.close();
			} catch (IOException ex) {
				// Write failures are ignored.
			}
			// Mark the cached file with the response's last-modified time.
			fCached.setLastModified(request.getLastModified());
			
		} else if (request.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			// 404 response from server: no longer get branding at all.
			// Remove the refresh task, and null out the handler.
			branding.handler.removeCallbacks(branding.refreshTask);
			// Setting the handler to null also stops scheduleNextFetch from posting again.
			branding.handler = null;
		}

	}
	
	@Override
	public final void onRequestComplete(WebRequest request) {
		handleResponse(request, null);
		scheduleNextFetch();
	}
	
	@Override
	public final void onResponseReceived(WebRequest request, byte[] response) {
		handleResponse(request, response);
		scheduleNextFetch();
	}
	
	@Override
	public final void run() {
		final String brandingUrl = branding.getBrandingUrl();
		final WebRequest request = new WebRequest(brandingUrl);
		request.resetTimeout();		
		// If the branding file for this station is cached on disk, send its
		// modification time to avoid downloading it over and over again.
		this.cachePath = branding.getCachePath();
		if (AssetLoader.fileExists(cachePath)) {
			File source = new File(cachePath);
			request.setLastModified(source.lastModified());
		}
		request.execute(this);

		// Reported after execute, which may return before the response arrives.
		WDTBaseApplication.onWebRequestStarted();
	}
}
