package com.renvanex.base.collect;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.renvanex.base.util.ResourceUtils;

import java.util.UUID;

/**
 * 设备ID：首次生成后存入本地配置，之后一直沿用。
 */
public class DeviceIdProvider {
	private static final String KEY = "pref.deviceid.key.bf";
	private static DeviceInfo deviceInfo;

	public static void attach(Context context, DeviceInfo info) {
		deviceInfo = info;
		info.mid = getDeviceId(context);
	}

	public static synchronized String getDeviceId(Context context) {
		if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.mid)) {
			return deviceInfo.mid;
		}
		String mid = ResourceUtils.getCachedString(context, KEY);
		if (TextUtils.isEmpty(mid)) {
			mid = generate(context);
			ResourceUtils.saveCachedString(context, KEY, mid);
		}
		if (deviceInfo != null) {
			deviceInfo.mid = mid;
		}
		return mid;
	}

	/**
	 * 依次取 IMEI（非模拟器）、MAC、ANDROID_ID，都没有时用随机 UUID
	 */
	private static String generate(Context context) {
		String mid = null;
		if (deviceInfo != null) {
			mid = deviceInfo.isEmulator == 0 ? deviceInfo.imei : null;
			if (TextUtils.isEmpty(mid)) {
				mid = deviceInfo.macAddress;
			}
		}
		if (TextUtils.isEmpty(mid)) {
			mid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return TextUtils.isEmpty(mid) ? UUID.randomUUID().toString() : mid;
	}
}
