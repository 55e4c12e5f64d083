package com.valteno.android.common.store;

// The response codes of the in-app billing service, in the order of their numeric values.
public enum BillingResponseCode {

    /**
     * Declaration order is the numeric code: RESULT_OK is 0 and RESULT_ERROR is 6. Inserting or
     * reordering constants changes the mapping.
     */
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    // Indexes outside the known codes are treated as errors.
    public static BillingResponseCode fromIndex(int index) {
        BillingResponseCode[] values = values();
        if (index < 0 || index >= values.length) {
            return RESULT_ERROR;
        }
        return values[index];
    }

    public static BillingResponseCode fromCode(int code) {
        return fromIndex(code);
    }
}
