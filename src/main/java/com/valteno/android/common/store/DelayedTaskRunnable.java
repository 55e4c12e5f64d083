/*
 * Lets a StoreManager's expireTrials call be run wherever a Runnable is expected.
 */
package com.valteno.android.common.store;

final class DelayedTaskRunnable implements Runnable {

    final StoreManager owner;

    DelayedTaskRunnable(StoreManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.expireTrials();
    }
}
