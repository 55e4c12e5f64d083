package com.valteno.android.common.extras;

import android.os.Handler;
import android.os.Looper;

import com.valteno.android.common.application.AppStateListener;
import com.valteno.android.common.application.WDTApplicationStateService;

/**
 * Runs a task on a worker thread at a fixed interval. A tick does nothing
 * while the previous run is still alive. Ticks are paused while the
 * application is in the background.
 *
 */
public final class PeriodicTaskRunner implements AppStateListener {
	Runnable task;
	long intervalMs;
	Runnable tickRunnable;
	Handler handler;
	Thread worker;
	private boolean paused;

	/**
	 * Create a new periodic task.
	 */
	public PeriodicTaskRunner(Runnable task, long intervalMs, long delayMs) {
		this.task = task;
		this.intervalMs = intervalMs;
		this.worker = null;
		this.paused = false;
		
		this.tickRunnable = new PeriodicTick(this);
		
		// Handler needs a looper that runs; a plain worker thread has none, so its ticks go to the
		// main looper.
		if (Looper.myLooper() == null) {
			this.handler = new Handler(Looper.getMainLooper());
		} else {
			this.handler = new Handler();
		}
		// The first tick runs after delayMs, and each later tick after intervalMs.
		this.handler.postDelayed(tickRunnable, delayMs);
		WDTApplicationStateService.register(this);
	}
	
	@Override
	public final void onForeground() {
		resume();
	}
	
	@Override
	public final void onBackground() {
		pause();
	}
	
	/**
	 * If this task runner is between scheduled runs, poke it.  Only pokes it
	 * if it isn't currently executing already.
	 */
	public final void startIfIdle() {
		// A tick is posted only when no run is in progress, so runs never overlap. It replaces any
		// pending tick, so one chain of ticks runs.
		if (worker == null || !worker.isAlive()) {
			handler.removeCallbacks(tickRunnable);
			handler.post(tickRunnable);
		}
	}
	
	public final boolean isPaused() {
		return paused;
	}
	
	public final void pause() {
		// Only pending ticks are removed; a run already underway keeps going.
		handler.removeCallbacks(tickRunnable);
		paused = true;
	}
	
	public final void resume() {
		paused = false;
		// Resuming triggers a run at once instead of waiting for the next interval; a run still
		// under way is followed by a tick after the interval.
		handler.removeCallbacks(tickRunnable);
		handler.postDelayed(tickRunnable, intervalMs);
		startIfIdle();
	}
}
