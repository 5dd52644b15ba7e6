package com.renvanex.datafun.util;

import android.util.Base64;

/**
 * Mixed text encoding of the executor trailer: the UTF-8 bytes XORed with a repeating key, then
 * Base64 without line breaks (no '*', which pads the trailer).
 */
public class SecurityUtil {

    private static final byte[] MIX_KEY = "renvanex".getBytes();

    /**
     * Undoes the encoding: Base64 first, then XOR. The 8-byte key repeats by index, so byte 8
     * reuses key byte 0.
     */
    public static String mixDecrypt(String text) {
        byte[] data = Base64.decode(text.trim(), Base64.NO_WRAP);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= MIX_KEY[i % MIX_KEY.length];
        }
        try {
            // UTF-8 is always supported in Java; the fallback only satisfies the checked
            // exception.
            return new String(data, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(data);
        }
    }
}
