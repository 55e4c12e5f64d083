/*
 * Holds -1L as the shared UNSET_TIME value for store code.
 */
package com.valteno.android.common.store;

public final class StoreConstants {
    public static long UNSET_TIME = -1L;
}
