/*
 * Timer task that stores the owner's current source value in lastValue, then runs the owner's
 * callback, which therefore sees the new value.
 */
package unnamed;

import java.util.TimerTask;

final class RefresherTimerTask extends TimerTask {
	@Override
	public void run()
	{
		owner.lastValue = owner.source.currentValue();
		owner.callback.run();
	}

	final Refresher owner;

	RefresherTimerTask(Refresher refresher)
	{
		super();
		
		owner = refresher;
	}
}
