package com.renvanex.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renvanex.base.runtime.AnalyticsEntry;

import java.util.Map;

/**
 * 统计SDK对外接口，所有调用转给唯一的 AnalyticsEntry；未初始化时事件与页面调用被忽略。
 */
public class BaseSdk {
	private static final String TAG = "BaseSdk";
	private static AnalyticsEntry entry = new AnalyticsEntry();
	private static boolean inited;

	/**
	 * 使用 AndroidManifest 中的 TD_* 配置初始化
	 */
	public static void init(Context context) {
		init(context, null, null, null);
	}

	public static void init(final Context context, String appId, String channelId, String groupId) {
		inited = true;
		if (!entry.init(context, appId, channelId, groupId)) {
			return;
		}
		GameEvent.BaseInfo.init(context);
		BFAnalyticsEvent.BaseInfo.init(context);
		StandardEvent.init(context);
		StandardEvent.launch(context);
		// appList needs a Looper; the game calls init from its own thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				StandardEvent.appList(context);
			}
		});
		FrequentEvent.autoSend(context);
	}

	public static void onResume(Activity activity) {
		if (inited) {
			entry.onResume(activity);
		}
	}

	public static void onPause(Activity activity) {
		if (inited) {
			entry.onPause(activity);
		}
	}

	public static void onEvent(Context context, String eventId) {
		onEvent(context, eventId, null, null);
	}

	public static void onEvent(Context context, String eventId, String label) {
		onEvent(context, eventId, label, null);
	}

	public static void onEvent(Context context, String eventId, String label, Map<String, Object> params) {
		if (!inited) {
			Log.w(TAG, "not initialized, event dropped " + eventId);
			return;
		}
		entry.trackEvent(context, eventId, label, params);
	}

	/**
	 * 未初始化时返回 null
	 */
	public static Information getInformation(Context context) {
		return inited ? entry.getInformation(context) : null;
	}

	public static String getDeviceIdSync(Context context) {
		return entry.getDeviceId(context);
	}
}
