/*
 * Handler that shows the partner-code registration result on the partner activity, holding the
 * activity only through a weak reference so a pending message does not keep it alive.
 */
package com.valteno.android.weatherradio.firstlaunch;

import android.os.Handler;
import android.os.Message;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.store.PurchaseInfo;

import java.lang.ref.WeakReference;

final class PartnerRegistrationHandler extends Handler {
	
	private final WeakReference activityRef;

	PartnerRegistrationHandler(final WDTPartnerContentActivity activity) {
		activityRef = new WeakReference<>(activity);
	}
	
	
	@Override
	public final void handleMessage(final Message m) {
		
		WDTPartnerContentActivity activity = 
				(WDTPartnerContentActivity)activityRef.get();
		
		// The activity may already be gone
		if (activity == null) {
			return;
		}
		
		// Remove any 'backlogged progress dialogs'
		activity.dismissProgress();
		activity.codeEdit.setText("");
		
		// A String payload is an error message shown as feedback; any other payload is cast to
		// PurchaseInfo, and only a purchased result shows the success text.
		if (m.obj instanceof String) {
			activity.feedbackText.setText(m.obj.toString());
            WDTBaseApplication.logDebug("--- Error: " + m.obj.toString());
			
		} else if (((PurchaseInfo)m.obj).isPurchased()) {
			activity.feedbackText.setText("Successfully registered partner code.");
		}
	}
}
