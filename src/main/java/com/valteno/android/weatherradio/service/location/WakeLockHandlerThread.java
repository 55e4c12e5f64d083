/*
 * A HandlerThread that releases its wake lock whenever its looper ends, normally or by exception.
 * It offers two hooks for subclasses: startPolling runs once the looper is ready, and onFinished
 * runs when the lock is no longer held after a release.
 */
package com.valteno.android.weatherradio.service.location;

import android.os.HandlerThread;
import android.os.PowerManager;

public class WakeLockHandlerThread extends HandlerThread {
    private PowerManager.WakeLock wakeLock;

    WakeLockHandlerThread(PowerManager.WakeLock wakeLock, String name) {
        super(name);
        this.wakeLock = null;
        this.wakeLock = wakeLock;
    }

    protected void startPolling() {
    }

    protected void releaseWakeLock() {
        // The isHeld check means release is never called on a lock that is not held.
        if (this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
        // With a reference-counted lock this stays true while other holders remain, so onFinished
        // runs only for the last release.
        if (!this.wakeLock.isHeld()) {
            onFinished();
        }
    }

    protected void onFinished() {
    }

    @Override
    protected void onLooperPrepared() {
        try {
            startPolling();
        } catch (RuntimeException e) {
            // The lock is released before rethrowing because the exception ends the looper and the
            // thread.
            releaseWakeLock();
            throw e;
        }
    }

    @Override
    public void run() {
        try {
            super.run();
        } finally {
            // The finally block runs after quit ends the looper, and also when the looper throws.
            releaseWakeLock();
        }
    }
}
