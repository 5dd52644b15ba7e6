package com.renvanex.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备与应用的基本信息，由 AnalyticsEntry.getInformation 填充。
 */
public class Information {
	private Map<String, Object> data = new HashMap<String, Object>();

	public void putData(String key, Object value) {
		data.put(key, value);
	}

	private String get(String key) {
		Object value = data.get(key);
		return value == null ? null : String.valueOf(value);
	}

	public String getDeviceId() {
		return get("deviceId");
	}

	public String getDeviceType() {
		return get("deviceType");
	}

	public String getDeviceVersionCode() {
		return get("deviceVersionCode");
	}

	public String getDeviceOS() {
		return get("deviceOS");
	}

	public String getDeviceMobile() {
		return get("deviceMobile");
	}

	public String getDeviceOsVer() {
		return get("deviceOsVer");
	}

	public String getDevicePixel() {
		return get("devicePixel");
	}

	public String getDeviceNetwork() {
		return get("deviceNetwork");
	}

	public String getDeviceCarrier() {
		return get("deviceCarrier");
	}

	public String getAppVersionName() {
		return get("appVersionName");
	}

	public String getAppVersionCode() {
		return get("appVersionCode");
	}
}
