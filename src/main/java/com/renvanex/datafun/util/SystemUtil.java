package com.renvanex.datafun.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtil {

    /**
     * Only reports the grant for this app or its caller; it never asks for it.
     */
    public static boolean hasAccessSdCardPermission(Context context) {
        return context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED;
    }
}
