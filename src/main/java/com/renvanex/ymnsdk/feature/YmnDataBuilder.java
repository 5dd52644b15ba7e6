package com.renvanex.ymnsdk.feature;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组装插件回调的 json 数据并交给插件发送
 */
public class YmnDataBuilder {

	private final YmnPluginWrapper plugin;
	private final JSONObject json = new JSONObject();

	private YmnDataBuilder(YmnPluginWrapper plugin) {
		this.plugin = plugin;
	}

	public static YmnDataBuilder createJson(YmnPluginWrapper plugin) {
		return new YmnDataBuilder(plugin);
	}

	/**
	 * A null value removes the key instead of storing null. Errors are only printed, so chained
	 * calls continue.
	 */
	public YmnDataBuilder append(String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}

	public void sendResult(int code) {
		// The json is not reset, so later appends and sends include the earlier keys.
		plugin.sendResult(code, json.toString());
	}
}
