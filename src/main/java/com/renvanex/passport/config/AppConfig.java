/*
 * Loads the app id, channel id and area id from the application's manifest meta-data into static
 * fields, which the getters then read.
 */
package com.renvanex.passport.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class AppConfig {
    private static String appId;
    private static String channelId;
    private static String areaId;

    public static String getAppId() {
        return appId;
    }

    /**
     * Returns null when the bundle is missing or lacks the key. Otherwise String.valueOf renders
     * any stored value, so an integer meta-data value of 42 comes back as "42".
     */
    private static String getMetaString(Bundle metaData, String key) {
        return metaData == null || !metaData.containsKey(key) ? null : String.valueOf(metaData.get(key));
    }

    public static void init(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            appId = getMetaString(metaData, "WOA_APP_ID");
            // WOA_APP_ID wins, and TD_APP_ID is read only when the first is absent or empty.
            if (TextUtils.isEmpty(appId)) appId = getMetaString(metaData, "TD_APP_ID");
            channelId = getMetaString(metaData, "TD_CHANNEL_ID");
            areaId = getMetaString(metaData, "TD_AREA_ID");
            if (TextUtils.isEmpty(areaId)) areaId = "1";

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAreaId() {
        return areaId;
    }
}
