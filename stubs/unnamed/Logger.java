// Stands in for the logger of the FreeWheel ad SDK, used by the app's CookieStoreImpl,
// DelayedLoader and RedirectFixingHandler. Writes to the Android log under the owner's class name.
package unnamed;

import android.util.Log;

public final class Logger {
	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(Object owner) {
		return new Logger(owner.getClass().getSimpleName());
	}

	public void debug(String message) {
		Log.d(tag, message);
	}

	public void error(String message) {
		Log.e(tag, message);
	}
}
