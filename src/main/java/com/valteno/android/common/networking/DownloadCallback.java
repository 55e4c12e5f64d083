/*
 * Callback that receives a finished request and its response bytes, or null when the request
 * failed.
 */
package com.valteno.android.common.networking;

public interface DownloadCallback {
	void onResponse(WebRequest request, byte[] data);
}
