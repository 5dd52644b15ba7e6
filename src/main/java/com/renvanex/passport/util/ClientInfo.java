package com.renvanex.passport.util;

import android.content.Context;
import android.net.Uri;

import com.renvanex.base.collect.DeviceInfo;
import com.renvanex.base.util.NetworkUtils;

import org.apache.http.HttpHost;

/**
 * 客户端的IP与代理
 */
public class ClientInfo {

	/**
	 * The device's first non-loopback address, URL-encoded since send appends values as they are
	 * (an IPv6 address carries a scope such as %eth0), or null when there is none.
	 */
	public static String getClientIp() {
		// Uri.encode escapes ':' and '%', so fe80::1%eth0 becomes fe80%3A%3A1%25eth0.
		return Uri.encode(DeviceInfo.localIpAddress());
	}

	public static HttpHost getProxy(Context context) {
		return NetworkUtils.getProxyHost(context);
	}
}
