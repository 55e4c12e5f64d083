package com.valteno.android.common.store;

// Decodes the Base64 text of the public key and of purchase signatures.
public final class Base64 {

    public static byte[] decode(String s) throws Base64DecoderException {
        if (s == null) {
            throw new Base64DecoderException("null input");
        }
        try {
            // DEFAULT accepts line breaks in the text; malformed input becomes the checked
            // Base64DecoderException.
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
