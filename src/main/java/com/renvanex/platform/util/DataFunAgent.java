package com.renvanex.platform.util;

import android.content.Context;

import com.renvanex.datafun.Datafun;

/**
 * The platform's hand-on to the Datafun analytics SDK.
 */
public class DataFunAgent {

    /**
     * PlatformExecutor.init calls Datafun.init before the features that use this.
     */
    public static String getDeviceId(Context context) {
        return Datafun.getDeviceId(context);
    }

    public static String getVersion() {
        return Datafun.getVersion();
    }
}
