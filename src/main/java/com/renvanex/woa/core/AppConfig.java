/*
 * Holds app settings read once from the manifest meta-data of the app's own package. loadConfig
 * fills the static fields, and the getters return whatever was last loaded, which is null before
 * loadConfig has run. The app id falls back from WOA_APP_ID to TD_APP_ID, the area id falls back
 * to "1", and logConfig prints the values only when debug is on.
 */
package com.renvanex.woa.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renvanex.base.runtime.DebugFlags;

/**
 * 保存应用相关的配置，这些配置应该在manifest.xml中提供
 */
public class AppConfig {

    /**
     * Static, so it is shared across the whole process and stays null until loadConfig succeeds.
     */
    private static String appId;

    private static String channelId;

    private static String groupId;

    private static String areaId;

    private static boolean disableAutoSendGamePoint;

    public static void loadConfig(Context context) {
        try {

            PackageManager pm = context.getPackageManager();
            String pkgName = context.getPackageName();
            ApplicationInfo info = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;

            appId = getMetaString(meta, "WOA_APP_ID");

            // TD_APP_ID is used only when WOA_APP_ID is absent or empty.
            if (TextUtils.isEmpty(appId)) {
                appId = getMetaString(meta, "TD_APP_ID");
            }

            channelId = getMetaString(meta, "TD_CHANNEL_ID");
            groupId = getMetaString(meta, "TD_GROUP_ID");
            areaId = getMetaString(meta, "TD_AREA_ID");
            if (TextUtils.isEmpty(areaId)) {
                // Area id "1" is the default, so getAreaId returns non-null after loadConfig as
                // long as the meta-data lookup itself did not throw.
                areaId = "1";
            }

            String disableString = getMetaString(meta, "TD_DISABLE_AUTO_SEND_GP");
            // Only the exact lowercase text "true" turns the flag on; any other value, or no
            // value, leaves it false.
            disableAutoSendGamePoint = "true".equals(disableString);
            Log.d("WOA", "disable auto send game point " + disableAutoSendGamePoint);
            logConfig();

        } catch (Exception e) {
            // Any exception is only printed; fields assigned before the failure keep their new
            // values, and the rest keep their old ones.
            e.printStackTrace();
        }
    }

    private static String getMetaString(Bundle meta, String key) {
        if (meta != null && meta.containsKey(key)) {
            // String.valueOf turns non-string meta-data, such as an integer 1001, into the text
            // "1001".
            return String.valueOf(meta.get(key));
        } else {
            return null;
        }
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAreaId() {
        return areaId;
    }

    public static void logConfig() {
        if (!DebugFlags.isDebugEnabled()) {
            return;
        }

        Log.i("WOA", "appid is " + appId);
        Log.i("WOA", "areaId is " + areaId);
        Log.i("WOA", "groupId is " + groupId);
    }

}
