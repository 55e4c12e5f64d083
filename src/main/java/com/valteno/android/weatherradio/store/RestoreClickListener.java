/*
 * Restores earlier purchases through the shared StoreManager on tap; the tapped view is not
 * consulted.
 */
package com.valteno.android.weatherradio.store;

import android.view.View;

import com.valteno.android.common.store.StoreManager;

final class RestoreClickListener implements View.OnClickListener {
    final WDTStoreActivity activity;

    RestoreClickListener(WDTStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        StoreManager.getInstance().restoreTransactions();
    }
}
