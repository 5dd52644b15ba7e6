/*
 * Produces a device id (mid) that is cached in memory on the registered DeviceContext and
 * persisted in preferences and an external-storage file, so later runs return the same value.
 * register must be called first: it stores the DeviceContext in a static field that the id methods
 * dereference, and computes the id at once. getDeviceId checks memory, then the stored copies, and
 * only then generates a new id and saves it. release clears the static reference.
 */
package com.renvanex.datafun.entry;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.renvanex.datafun.util.LogUtil;
import com.renvanex.base.util.ResourceUtils;
import com.renvanex.datafun.util.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

public class DeviceIdSupport {

    protected static final String TAG = "DeviceIdSupport";
    protected static final String MID_FILE_NAME = "device";

    private static DeviceContext deviceInfo;

    /**
     * Tries the IMEI, then the MAC, then a random UUID, without the emulator check or the
     * ANDROID_ID and serial steps of generateMid.
     */
    @Deprecated
    protected static String generateDeviceId() {
        String deviceId = deviceInfo.imei;
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = deviceInfo.mac;
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "T" + System.currentTimeMillis();
        }
        return deviceId;
    }

    public static String generateMid(Context context) {
        String mid = null;
        // The IMEI is skipped on devices flagged as emulators, so the MAC is tried next.
        if (!deviceInfo.isEmulator) {
            mid = deviceInfo.imei;
        }

        if (TextUtils.isEmpty(mid)) {
            mid = deviceInfo.mac;
        }

        if (TextUtils.isEmpty(mid)) {
            // Later fallbacks are reached only while every earlier source is empty, so the order
            // decides which identifier becomes the id.
            mid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        if (TextUtils.isEmpty(mid)) {
            mid = Build.SERIAL;
        }

        if (TextUtils.isEmpty(mid)) {
            mid = UUID.randomUUID().toString();
        }

        if (TextUtils.isEmpty(mid)) {
            mid = "T" + System.currentTimeMillis();
        }
        return mid;
    }

    /**
     * 获取DeviceId
     *
     * @return 返回mid
     */
    public static String getDeviceId(Context context) {
        // Lookup order: cached mid, stored copy, newly generated id. A stored empty string counts
        // as missing, and a newly generated id is saved before being returned.
        if (deviceInfo.mid != null) {
            return deviceInfo.mid;
        } else {
            deviceInfo.mid = getDeviceIdFromLocal(context);
            if (deviceInfo.mid != null && deviceInfo.mid.length() > 0) {
                return deviceInfo.mid;
            }
            deviceInfo.mid = generateMid(context);
            saveDeviceIdToLocal(context, deviceInfo.mid);
            return deviceInfo.mid;
        }
    }

    /**
     * 从手机本地获取DeviceId
     */
    @Deprecated
    private static String getDeviceIdFromLocal(Context context) {
        // Preferences come first; the three files are read only with external storage permission
        // and only while every earlier source is empty, and the last one also needs mounted
        // storage.
        String mid = ResourceUtils.getCachedString(context, "pref.deviceid.key.bf");
        if (SystemUtil.hasAccessSdCardPermission(context)) {
            if (TextUtils.isEmpty(mid)) {
                mid = readTidbfFile(ResourceUtils.getSdcardRoot() + ".bftj/dfmid");
            }
            if (TextUtils.isEmpty(mid)) {
                mid = readTidbfFile("/tmp/.tidbf");
            }
            if (TextUtils.isEmpty(mid) && ResourceUtils.isExternalStorageMounted()) {
                mid = readTidbfFile(ResourceUtils.getSdcardRoot() + ".tidbf");
            }
        } else {
            LogUtil.e("without sdkcard permission");
        }
        if (!TextUtils.isEmpty(mid)) {
            Log.d(TAG, "read device id from local success " + mid);
        } else {
            Log.w(TAG, "read device id from local failure ");
        }
        return mid;
    }

    /**
     * 读 .tidbf 文件
     */
    @Deprecated
    synchronized private static String readTidbfFile(String filePath) {
        // Takes at most 128 bytes from a single read as a string in the platform charset; an empty
        // file gives len -1, the String constructor throws, and null is returned.
        String result = null;
        try {
            if (ResourceUtils.fileExists(filePath)) {
                try (FileInputStream fis = new FileInputStream(filePath)) {
                    byte[] buf = new byte[128];
                    int len = fis.read(buf);
                    result = new String(buf, 0, len);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void register(Context context, DeviceContext deviceInfo) {
        // Must run before getDeviceId or generateMid, which both dereference this field.
        DeviceIdSupport.deviceInfo = deviceInfo;
        getDeviceId(context);
    }

    /**
     * 释放静态数据
     */
    public static void release() {
        // getDeviceId and generateMid need register to run again after this.
        deviceInfo = null;
    }

    @Deprecated
    private static void saveDeviceIdToLocal(Context context, String mid) {
        ResourceUtils.saveCachedString(context, "pref.deviceid.key.bf", mid);
        // The preferences copy is always written; the file copy is written only when storage is
        // mounted and permission is held, and only to .bftj/dfmid.
        if (ResourceUtils.isExternalStorageMounted() && SystemUtil.hasAccessSdCardPermission(context)) {
            writeTidbfFile(ResourceUtils.getSdcardRoot() + ".bftj/dfmid", mid);
        } else {
            LogUtil.e("sdcard not ready or without sdkcard permission");
        }
        Log.d(TAG, "save device id to local success " + mid);
    }

    /**
     * 写 .tidbf 文件
     */
    @Deprecated
    synchronized private static void writeTidbfFile(String filePath, String value) {
        try {
            File file = new File(filePath);
            // An existing file is rewritten only when its length differs from the id's length;
            // missing parent directories are created first.
            if (!file.exists() || file.length() != value.length()) {
                file.getParentFile().mkdirs();
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(value.getBytes());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
