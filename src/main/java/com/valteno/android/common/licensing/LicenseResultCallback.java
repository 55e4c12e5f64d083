package com.valteno.android.common.licensing;

import android.app.Activity;

import com.go.abclocal.kgo.android.weather.R;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.lang.ref.WeakReference;

import unnamed.UiUtils;

/**
 * Shows the outcome of a licence check on the screen that asked for it, if that screen is still
 * there.
 */
final class LicenseResultCallback implements LicenseCheckerCallback {
	/**
	 * Weak, so a check still waiting for its answer does not keep a closed screen in memory.
	 */
	private final WeakReference activityRef;

	LicenseResultCallback(final Activity activity) {
		this.activityRef = new WeakReference(activity);
	}

	public final void allow(final int reason) {
		// A licensed copy needs no notice.
	}

	public final void dontAllow(final int reason) {
		show(R.string.licenseNotLicensed);
	}

	public final void applicationError(final int errorCode) {
		show(R.string.licenseCheckError);
	}

	private void show(final int messageId) {
		final Activity activity = (Activity) this.activityRef.get();
		// A screen that is gone or finishing gets no alert, and the result is dropped.
		if (activity != null && !activity.isFinishing()) {
			UiUtils.showAlert(activity, activity.getString(R.string.licenseTitle), activity.getString(messageId));
		}
	}
}
