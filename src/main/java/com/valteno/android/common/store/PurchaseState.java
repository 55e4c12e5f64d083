package com.valteno.android.common.store;

public enum PurchaseState {

    PURCHASED,
    CANCELED,
    REFUNDED;

    // Indexes outside the known states are treated as canceled.
    public static PurchaseState fromIndex(int index) {
        PurchaseState[] values = values();
        if (index < 0 || index >= values.length) {
            return CANCELED;
        }
        // Constant order is the wire index: 0 is PURCHASED, so reordering changes parsing.
        return values[index];
    }
}
