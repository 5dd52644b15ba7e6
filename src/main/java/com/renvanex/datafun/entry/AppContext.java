/*
 * Fills the shared app description (package, version name and code, app id, channel, SDK version)
 * from the package manager and manifest meta-data when constructed. The channel is taken from the
 * APK file first, and the manifest is the fallback.
 */
package com.renvanex.datafun.entry;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvanex.channel.ApkChannelReader;
import com.renvanex.datafun.protocol.entity.AppInfo;
import com.renvanex.datafun.util.LogUtil;

public class AppContext extends AppInfo {

    public static final String VER_SDK = "1.1.2";

    private static final String KEY_APP_ID = "TD_SDK_APP_ID";
    private static final String KEY_CHANNEL_ID = "TD_CHANNEL_ID";

    public AppContext(Context context) {
        try {
            pkgName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            verName = packageInfo.versionName;
            // The integer version code is stored as text, e.g. 42 becomes "42".
            verCode = String.valueOf(packageInfo.versionCode);
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            appId = getMetaDataValue(metaData, KEY_APP_ID);
            channelId = getChannelId(context, metaData);
            sdkVer = VER_SDK;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getApkPath(Context context) {
        String path = null;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            path = applicationInfo.sourceDir;
        } catch (Throwable e) {
        }
        return path;
    }

    /**
     * Also assigns the channelId field as a side effect. If the APK path is empty or the reader
     * gives an empty value, the TD_CHANNEL_ID meta-data value is used. The result is null when
     * neither is present.
     */
    private String getChannelId(Context context, Bundle metaData) {
        String path = getApkPath(context);
        if (!TextUtils.isEmpty(path)) {
            channelId=ApkChannelReader.readChannel(path);
            LogUtil.d("channelId from afexter "+channelId);
        }
        if (TextUtils.isEmpty(channelId)) {
            channelId = getMetaDataValue(metaData, KEY_CHANNEL_ID);
        }
        return channelId;
    }

    private String getMetaDataValue(Bundle metaData, String key) {
        if (metaData != null && metaData.containsKey(key))
            return String.valueOf(metaData.get(key));
        return null;

    }

}
