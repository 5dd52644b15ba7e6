package com.renvanex.datafun.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "Datafun";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * String.format throws when the format and arguments disagree, so nothing is logged then.
     */
    public static void eFormat(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }
}
