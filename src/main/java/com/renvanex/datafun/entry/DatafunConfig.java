/*
 * Holds process-wide settings read by init: a debug flag and the report URL, which the manifest
 * can override.
 */
package com.renvanex.datafun.entry;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.renvanex.datafun.util.LogUtil;
import com.renvanex.base.util.ResourceUtils;

public class DatafunConfig {

    /**
     * Default target for ReportDataAction. It is replaced in init when the YMN_DATAFUN_URL
     * meta-data key is present.
     */
    public static String URL_HOST = "http://data.analytics.example/msgpack";
    private static boolean debug;

    public static void init(Context context) {
        // Debug is turned on only when external storage is mounted and the marker file
        // .bftj/sdk/debug exists there; otherwise it stays false.
        if (ResourceUtils.isExternalStorageMounted()) {
            debug = ResourceUtils.sdcardFileExists(".bftj/sdk/debug");
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            String pkgName = context.getPackageName();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData.containsKey("YMN_DATAFUN_URL")) {
                URL_HOST = String.valueOf(metaData.get("YMN_DATAFUN_URL"));
                LogUtil.w("reset url " + URL_HOST);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isDebug() {
        return debug;
    }

}
