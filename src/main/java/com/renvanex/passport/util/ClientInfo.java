package com.renvanex.passport.util;

import android.content.Context;

import com.renvanex.base.util.NetworkUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.HttpHost;

/**
 * 客户端的IP与代理
 */
public class ClientInfo {

	/**
	 * The first non-loopback IPv4 address, or null when there is none. IPv4 only, since the value
	 * goes into the query string unencoded.
	 */
	public static String getClientIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				for (Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses(); addrs.hasMoreElements();) {
					InetAddress address = addrs.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static HttpHost getProxy(Context context) {
		return NetworkUtils.getProxyHost(context);
	}
}
