package com.valteno.android.common.extras;

final class PeriodicTick implements Runnable {
	final PeriodicTaskRunner owner;
	
	PeriodicTick(PeriodicTaskRunner owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		// A paused runner neither runs nor schedules a next tick; resume starts ticking again.
		if (owner.isPaused()) {
			return;
		}
		// A still-running worker skips this tick, and the next one is scheduled all the same.
		final boolean isAlive = owner.worker != null &&
						owner.worker.isAlive();
		if (!isAlive) {
			owner.worker = new Thread(owner.task);
			owner.worker.start();
		}
		// The next tick is scheduled from the start of this one.
		owner.handler.postDelayed(owner.tickRunnable, owner.intervalMs);
	}
}
