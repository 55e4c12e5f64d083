package com.valteno.android;

import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The test device's service binding, for tests that set it (@Config(shadows = ...)): as on Android,
 * binding one of the app's services with BIND_AUTO_CREATE creates it (Robolectric alone only calls
 * the connection back), and it is destroyed once its last connection is unbound. So the screens'
 * binding of WDTApplicationStateService switches the app to the foreground and back.
 */
@Implements(Instrumentation.class)
public class ShadowServiceBinding extends ShadowInstrumentation {
	/**
	 * running maps service class to its controller; connections maps each connection to its
	 * service class. A service runs while any connection still names it.
	 */
	private final Map<String, ServiceController<? extends Service>> running = new HashMap<String, ServiceController<? extends Service>>();
	private final Map<ServiceConnection, String> connections = new HashMap<ServiceConnection, String>();

	@Override
	protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
		boolean bound = super.bindService(intent, connection, flags);
		ComponentName component = intent.getComponent();
		// Only explicit, auto-creating bindings to the app's own services are tracked; all others
		// get only Robolectric's callback.
		if (bound && component != null && (flags & Context.BIND_AUTO_CREATE) != 0
				&& component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			connections.put(connection, component.getClassName());
			// Binding an already running service again does not create it a second time.
			if (!running.containsKey(component.getClassName())) {
				try {
					Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
					running.put(component.getClassName(), Robolectric.buildService(type, intent).create());
				} catch (ClassNotFoundException e) {
					// Unchecked, since bindService declares no checked exception.
					throw new IllegalStateException(e);
				}
			}
		}
		return bound;
	}

	@Override
	protected void unbindService(ServiceConnection connection) {
		super.unbindService(connection);
		String service = connections.remove(connection);
		// Destroyed only when the removed connection was its last. Unbinding an untracked
		// connection does nothing more.
		if (service != null && !connections.containsValue(service)) {
			running.remove(service).destroy();
		}
	}
}
