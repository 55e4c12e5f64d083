package com.valteno.android.common.extras;

final class PeriodicTick implements Runnable {
	final PeriodicTaskRunner owner;
	
	PeriodicTick(PeriodicTaskRunner owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		// A still-running worker skips this tick and schedules no next one, so ticking stops until
		// startIfIdle is called.
		final boolean isAlive = owner.worker != null &&
						owner.worker.isAlive();
		if (!isAlive) {
			owner.worker = new Thread(owner.task);
			owner.worker.start();
			// The next tick is scheduled from the start of this run.
			owner.handler.postDelayed(owner.tickRunnable, owner.intervalMs);
		}
	}
}
