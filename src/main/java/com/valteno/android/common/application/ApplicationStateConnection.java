package com.valteno.android.common.application;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connector object for monitoring background/foreground state of the
 * app.
 *
 */
final public class ApplicationStateConnection implements ServiceConnection {
	/**
	 * Set only once the service connects, so unbind is skipped if binding never completed.
	 */
	private boolean bound = false;
	
	/**
	 * Bind to the application service in the specified context.
	 */
	public final void bind(Activity activity) {
		final Intent bind = new Intent(activity, WDTApplicationStateService.class);
		// BIND_AUTO_CREATE creates the service on the first bind, which sends the foreground
		// notification.
		activity.bindService(bind, this, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Unbind from the application state service.
	 */
	public final void unbind(Activity activity) {
		if (bound) {
			// Unbinding the last connection lets the service be destroyed, which sends the
			// background notification.
			activity.unbindService(this);
			bound = false;
		}
	}
	
	@Override
	public final void onServiceConnected(ComponentName className,
											IBinder binder) {
		bound = true;
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		bound = false;
	}
}
