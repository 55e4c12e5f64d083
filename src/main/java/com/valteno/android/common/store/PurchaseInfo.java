/*
 * Holds one order's state, ids, purchase time and developer payload as public mutable fields;
 * verifyPurchases builds one for each order it accepts.
 */
package com.valteno.android.common.store;

// A single order parsed from the signed purchase data.
public final class PurchaseInfo {

    public PurchaseState state;
    public String notificationId;
    public String productId;
    public String orderId;
    public long purchaseTime;
    public String developerPayload;

    public PurchaseInfo(PurchaseState purchaseState, String notificationId, String productId, String orderId, long purchaseTime, String developerPayload) {
        this.state = purchaseState;
        this.notificationId = notificationId;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }

    public final boolean isPurchased() {
        // Throws NullPointerException if state is null; verifyPurchases always sets it from
        // fromIndex, which never returns null.
        return state.equals (PurchaseState.PURCHASED);
    }
}
