/*
 * Receives the outlook download and stores either the response body or an error message in the
 * fragment's outlookText, then redraws it.
 */
package com.valteno.android.weatherradio.spcoutlook;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.networking.DownloadCallback;
import com.valteno.android.common.networking.WebRequest;

import java.net.HttpURLConnection;

import unnamed.ResourceUtils;

final class OutlookResponseHandler implements
		DownloadCallback {
	final SpcOutlookFragment fragment;

	OutlookResponseHandler(SpcOutlookFragment frag) {
		fragment = frag;
	}

	@Override
	public final void onResponse(WebRequest request, byte[] responseData) {
		boolean success = false;

		// Success needs both an HTTP 200 and a body; anything else shows the failure string.
		if (request.getResponseCode() == HttpURLConnection.HTTP_OK
				&& responseData != null) {
			success = true;
		}

		if (success) {
			// Decodes the bytes with the platform default charset.
			fragment.outlookText = new String(responseData);
		} else {
			// Request failed, show the error message
			fragment.outlookText = ResourceUtils
					.getString2(R.string.getSPCOutlookFailed);
		}

		// Skips the redraw if the resource lookup yielded null.
		if (fragment.outlookText != null) {
			fragment.updateText();
		}
	}
}
