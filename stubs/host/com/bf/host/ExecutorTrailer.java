// Stands in for the platform server's patch builder: writes the 200-byte trailer of an executor
// patch ("name|nativer|version", encoded as datafun.util.SecurityUtil.mixDecrypt reads it, padded
// with '*') for the platform server stand-in and tests.
package com.bf.host;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

public class ExecutorTrailer {
    private static final byte[] MIX_KEY = "renvanex".getBytes(StandardCharsets.UTF_8);

    public static String mixEncrypt(String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= MIX_KEY[i % MIX_KEY.length];
        }
        return Base64.getEncoder().encodeToString(data);
    }

    /** The last 200 bytes of a patch file: the encoded info followed by '*' padding. */
    public static byte[] trailer(String name, String nativer, int version) {
        byte[] text = mixEncrypt(name + "|" + nativer + "|" + version).getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[200];
        Arrays.fill(out, (byte) '*');
        System.arraycopy(text, 0, out, 0, text.length);
        return out;
    }
}
