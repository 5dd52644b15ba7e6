package com.renvanex.woa.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 设备的 IMSI 与 IMEI，无权限或无 SIM 卡时为 null
 */
public class DeviceInfo {

	public static String getImsi(Context context) {
		try {
			// Any exception, such as a SecurityException without the phone permission or a missing
			// telephony service, becomes null. Callers must handle null.
			return telephony(context).getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getImei(Context context) {
		try {
			return telephony(context).getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
