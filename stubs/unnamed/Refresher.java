// Stands in for the value refresher of the FreeWheel ad SDK, used by the app's RefresherTimerTask.
// While started, it reads its source's current value on each tick, keeps it as lastValue and then
// runs its callback.
package unnamed;

import java.util.Timer;

public final class Refresher {
	/** Gives the value to keep on each tick. */
	public interface ValueSource {
		Object currentValue();
	}

	final ValueSource source;
	final Runnable callback;
	/** The value read on the last tick. */
	Object lastValue;
	private Timer timer;

	public Refresher(ValueSource source, Runnable callback) {
		this.source = source;
		this.callback = callback;
	}

	public synchronized void start(long periodMillis) {
		stop();
		timer = new Timer(true);
		timer.schedule(new RefresherTimerTask(this), 0, periodMillis);
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
