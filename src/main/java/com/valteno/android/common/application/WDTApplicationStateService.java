package com.valteno.android.common.application;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Service to alert application components when the entire application goes
 * to the background or is foregrounded.
 *
 */
public class WDTApplicationStateService extends Service {
	/**
	 * Holds WeakReference entries, not listeners; access only while synchronized on this list.
	 */
	private static ArrayList listeners = new ArrayList();

	/**
	 * Register a listener to receive notification of the application state.
	 * Listeners are held weakly and dropped once they have been collected.
	 */
	static public void register(AppStateListener listener) {
		synchronized (listeners) {
			final WeakReference ref = new WeakReference(listener);
			listeners.add(ref);
		}
	}

	private static void notifyListeners(boolean fg) {
		synchronized (listeners) {
			// Collected references are gathered and removed after the loop, since removing during
			// the for-each would throw ConcurrentModificationException.
			ArrayList deadRefs = new ArrayList();
			
			for (final WeakReference ref : (ArrayList<WeakReference>)
							listeners)
			{
				// Null here means the listener was garbage collected.
				AppStateListener listener = (AppStateListener) ref.get();
				if (listener != null) {
					if (fg) {
						listener.onForeground();
					} else {
						listener.onBackground();
					}
				} else {
					deadRefs.add(ref);
				}
			}

			for (final WeakReference ref : (ArrayList<WeakReference>)
							deadRefs) {
				listeners.remove(ref);
			}
		}
	}

	private final IBinder binder = new ServiceBinder(this);
	
	/**
	 * Returns the binder for this service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Creation of the service is treated as the whole app coming to the foreground.
		notifyListeners(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Destruction of the service, once no activity stays bound, is treated as the app going to
		// the background.
		notifyListeners(false);
	}
}
