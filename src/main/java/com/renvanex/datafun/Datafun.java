package com.renvanex.datafun;

import android.content.Context;
import android.util.Log;

import com.renvanex.datafun.entry.AppContext;
import com.renvanex.datafun.entry.DatafunEntry;

import java.util.Map;

/**
 * Static facade over one DatafunEntry; every call before init only logs "sdk not init" and returns
 * null or does nothing.
 */
public class Datafun {

    private static DatafunEntry instance;
    /**
     * Set once instance is built and initialised; volatile, so a call from another thread that sees
     * it true sees the instance too.
     */
    private static volatile boolean inited;

    /**
     * 获取统计渠道标识
     *
     * @return 渠道标识
     */
    public static String getChannel() {
        if (!inited) {
            Log.e("Datafun","sdk not init");
            return null;
        }
        return instance.getChannelId();
    }

    /**
     * 获取设备id
     *
     * @return 设备id
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        if (inited) {
            deviceId = instance.getDeviceId(context);
        } else {
            Log.e("Datafun","sdk not init");
        }
        return deviceId;
    }

    /**
     * 获取sdk版本号
     *
     * @return SDK版本号
     */
    public static String getVersion() {
        return AppContext.VER_SDK;
    }

    /**
     * sdk初始化
     *
     * @param context 应用上下文
     */
    public static synchronized void init(Context context) {
        // A second init is ignored, so the first context passed is the one the SDK keeps.
        if (inited) {
            Log.e("Datafun","sdk inited");
        } else {
            instance = new DatafunEntry();
            instance.init(context);
            inited = true;
        }
    }

    /**
     * 记录一个事件(无标签，无事件参数)
     *
     * @param eventId 事件id
     */
    public static void onEvent(String eventId) {
        onEvent(eventId,null,null);
    }

    /**
     * 记录一个事件(带标签, 无事件参数)
     *
     * @param eventId 事件id
     * @param eventLabel 事件标签
     */
    public static void onEvent(String eventId, String eventLabel) {
        onEvent(eventId,eventLabel,null);
    }

    /**
     * 记录一个事件(带标签，带事件参数)
     *
     * @param eventId 事件id
     * @param eventLabel 事件标签
     * @param map 事件参数
     */
    public static void onEvent( String eventId,  String eventLabel, Map<String, Object> map) {
        // Null label and null map are passed straight through to the entry; the two shorter
        // overloads rely on that.
        if (inited) {
            instance.onEvent(eventId,eventLabel,map);
        } else {
            Log.e("Datafun","sdk not init");
        }
    }
}
