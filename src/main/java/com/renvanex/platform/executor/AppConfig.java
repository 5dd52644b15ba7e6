package com.renvanex.platform.executor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 平台请求用到的应用配置，来自 manifest.xml 的 meta-data
 */
public class AppConfig {

	private static String sdkAppId;
	private static String channelId;
	private static String configId;
	private static String appId;
	private static String groupId;
	private static boolean debug;

	/**
	 * Reads the meta-data once. On any failure every field keeps its previous value, which is null
	 * before the first successful call.
	 */
	public static void init(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			sdkAppId = getMetaString(meta, "TD_SDK_APP_ID");
			channelId = getMetaString(meta, "TD_CHANNEL_ID");
			configId = getMetaString(meta, "TD_CP_PACKAGE_ID");
			appId = getMetaString(meta, "TD_APP_ID");
			groupId = getMetaString(meta, "TD_GROUP_ID");
			// Debug follows the manifest's debuggable flag, not a meta-data entry.
			debug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when there is no meta-data or the key is absent. Other values come back as
	 * their String.valueOf text, so a numeric id becomes its decimal digits.
	 */
	private static String getMetaString(Bundle meta, String key) {
		return meta != null && meta.containsKey(key) ? String.valueOf(meta.get(key)) : null;
	}

	public static String getSdkAppId() {
		return sdkAppId;
	}

	public static String getChannelId() {
		return channelId;
	}

	/** 研发包ID（package_id） */
	public static String getConfigId() {
		return configId;
	}

	/** app_key */
	public static String getAppId() {
		return appId;
	}

	public static String getGroupId() {
		return groupId;
	}

	public static boolean isDebug() {
		return debug;
	}
}
