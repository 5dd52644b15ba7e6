/*
 * Answers connectivity questions through Android's ConnectivityManager and TelephonyManager: the
 * proxy to use on mobile data, whether any Wi-Fi or mobile link is up, whether the active link is
 * connected Wi-Fi, and the device's line number. Each method looks up the system service from the
 * given Context on every call and keeps no state.
 */
package com.renvanex.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;

import org.apache.http.HttpHost;

public class NetworkUtils {

	public static HttpHost getProxyHost(Context context) {
		HttpHost retv = null;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = manager.getActiveNetworkInfo();
		if (ni != null && ni.isAvailable()) {
			// A proxy is reported only when the active network is mobile; Wi-Fi, other types or no
			// network give null.
			if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
				// Check if an access point used
				String proxyHost = Proxy.getDefaultHost();
				int proxyPort = Proxy.getDefaultPort();

				// Proxy.getDefaultPort gives -1 when no proxy is configured, so both the host and
				// the port must be set before a host is built.
				if (proxyHost != null && proxyPort != -1) {
					retv = new HttpHost(proxyHost, proxyPort);
				}
			}
		}

		return retv;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Connecting counts as well as connected, so this can be true before traffic can flow.
		return (wifiInfo != null && wifiInfo.isConnectedOrConnecting())
				|| (mobileInfo != null && mobileInfo.isConnectedOrConnecting());
	}

	public static boolean isWifiConnected(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			// Only the active network is checked, so Wi-Fi that is up but not the active network
			// reports false.
			if (info != null) {
				if (ConnectivityManager.TYPE_WIFI == info.getType()) {
					if (info.isConnected()) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static String getPhoneNumber(Context context) {
		TelephonyManager man = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The line number comes from the SIM or carrier and may be null or empty even when the
		// service exists.
		return man == null ? null : man.getLine1Number();
	}
}
