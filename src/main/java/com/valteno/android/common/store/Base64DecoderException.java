package com.valteno.android.common.store;

/** Exception thrown when Base64 input cannot be decoded. */
public final class Base64DecoderException extends Exception {
    public Base64DecoderException() {}

    /**
     * Carries a message saying why decoding failed, which callers log.
     */
    public Base64DecoderException(String s) {
        super(s);
    }
}
