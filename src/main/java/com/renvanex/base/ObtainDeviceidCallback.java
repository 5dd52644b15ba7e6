package com.renvanex.base;

/**
 * 设备ID获取回调
 */
public interface ObtainDeviceidCallback {
	void onReceived(String deviceId);
}
