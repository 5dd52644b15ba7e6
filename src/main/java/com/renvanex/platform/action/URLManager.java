package com.renvanex.platform.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvanex.platform.action.entity.UrlConfig;

/**
 * 平台地址：服务端下发的地址在前，默认地址在后；请求失败时换下一个地址，成功时记住当前地址
 */
public class URLManager {

	private static final String DEFAULT_HOST = "http://sdk.ymn-platform.example";
	/**
	 * Always under DEFAULT_HOST, whatever host getHost currently picks.
	 */
	private static final String HOT_FIX = DEFAULT_HOST + "/hotfix";

	private static final String PREFERENCES_NAME = "ymn_urls";
	private static final String KEY_HOSTS = "hosts";
	private static final String KEY_INDEX = "index";

	/**
	 * -1 means not yet loaded; until the first getHost, success and failure reports are ignored.
	 */
	private static int index = -1;

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private static String[] getHosts(Context context) {
		String remote = getPreferences(context).getString(KEY_HOSTS, null);
		// Remote hosts come first and DEFAULT_HOST last, so "a,b" gives three hosts; a list that
		// already names DEFAULT_HOST holds it twice.
		return TextUtils.isEmpty(remote) ? new String[] { DEFAULT_HOST } : (remote + "," + DEFAULT_HOST).split(",");
	}

	public static synchronized String getHost(Context context) {
		if (index < 0) {
			index = getPreferences(context).getInt(KEY_INDEX, 0);
		}
		String[] hosts = getHosts(context);
		// The modulo keeps an old saved index in range after the list shrinks: index 3 with 2
		// hosts picks host 1.
		return hosts[index % hosts.length];
	}

	public static String getHotFix() {
		return HOT_FIX;
	}

	public static synchronized void notifyRequestSuccess(Context context) {
		if (index >= 0) {
			// Saves only the index, so the next process starts at the host that last worked.
			getPreferences(context).edit().putInt(KEY_INDEX, index).commit();
		}
	}

	public static synchronized void notifyRequestFailure(Context context) {
		if (index >= 0) {
			// Wraps to 0 after the last host, so repeated failures cycle through the list.
			index = (index + 1) % getHosts(context).length;
		}
	}

	public static synchronized void saveRemoteConfig(Context context, UrlConfig config) {
		// Restarts at the first host in memory and on disk. Hosts must not contain commas, because
		// the list is split on them.
		index = 0;
		getPreferences(context).edit().putString(KEY_HOSTS, TextUtils.join(",", config.getHosts()))
				.putInt(KEY_INDEX, 0).commit();
	}
}
